package com.zm.module.task.component

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zm.module.task.R

/**
 * The lucky wheel's offer of one more spin (type 1) or of extra coins (type 2) for watching the
 * task video ("tc_task_video1").
 */
class LotteryDialog : TaskAdDialog() {

    /** Runs when the offer shows. */
    var onShow: () -> Unit = {}

    /** Runs once the video rewarded. */
    var onReward: () -> Unit = {}

    private var lotteryType = 1

    fun setType(type: Int) {
        lotteryType = type
        view?.findViewById<TextView>(R.id.tv_task_ad_text)?.text = offer()
    }

    private fun offer() = if (lotteryType == 2) "额外金币等你拿" else "再抽一次"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bind(view, offer(), "看视频领取", { playVideo("tc_task_video1", onReward) }, "关闭", { dismissAllowingStateLoss() })
        onShow()
    }
}
