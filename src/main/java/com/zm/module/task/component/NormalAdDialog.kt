package com.zm.module.task.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zm.module.task.R

/**
 * A page's ad offer (the red-packet rain's and others'): its reward for watching the video of the
 * page's slot ("video_pos"). The page hears the result: 3 the ad succeeded, 0 the user closed it.
 */
class NormalAdDialog : DialogFragment() {

    /** Runs when the offer shows (the step the page's ad is at). */
    var onShow: () -> Unit = {}

    /** Runs once the video rewarded. */
    var onFinish: () -> Unit = {}

    /** Runs with the ad's result. */
    var onResult: (Int) -> Unit = {}

    /** Runs with the result of an offer the user closed. */
    var onClose: (Int) -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_task_ad, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_task_ad_text).text = "看视频领取奖励"
        view.findViewById<Button>(R.id.btn_task_ad_video).apply {
            text = "看视频"
            setOnClickListener {
                WVJBWebX5ViewHelper.playRewardVideo(this@NormalAdDialog, requireArguments().getString("slot")!!, view.findViewById(R.id.task_ad_container), onFinish)
            }
        }
        view.findViewById<Button>(R.id.btn_task_ad_close).apply {
            text = "关闭"
            setOnClickListener { onClose(0) }
        }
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
