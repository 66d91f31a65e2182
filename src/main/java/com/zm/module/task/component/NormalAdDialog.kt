package com.zm.module.task.component

import android.os.Bundle
import android.view.View

/**
 * A page's ad offer (the red-packet rain's and others'): its reward for watching the video of the
 * page's slot ("video_pos"). The page hears the result: 3 the ad succeeded, 0 the user closed it.
 */
class NormalAdDialog : TaskAdDialog() {

    /** Runs when the offer shows (the step the page's ad is at). */
    var onShow: () -> Unit = {}

    /** Runs once the video rewarded. */
    var onFinish: () -> Unit = {}

    /** Runs with the ad's result. */
    var onResult: (Int) -> Unit = {}

    /** Runs with the result of an offer the user closed. */
    var onClose: (Int) -> Unit = {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bind(view, "看视频领取奖励", "看视频", { playVideo(requireArguments().getString("slot")!!, onFinish) }, "关闭", { onClose(0) })
        onShow()
    }

    /** The ad is done: it succeeded. */
    fun finishAd() {
        onResult(3)
    }

    companion object {
        fun newInstance(slot: String) = NormalAdDialog().apply { arguments = Bundle().apply { putString("slot", slot) } }
    }
}
