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
 * The lucky wheel's offer of one more spin (type 1) or of extra coins (type 2) for watching the
 * task video ("tc_task_video1").
 */
class LotteryDialog : DialogFragment() {

    /** Runs when the offer shows. */
    var onShow: () -> Unit = {}

    /** Runs once the video rewarded. */
    var onReward: () -> Unit = {}

    private var lotteryType = 1

    fun setType(type: Int) {
        lotteryType = type
        view?.findViewById<TextView>(R.id.tv_task_ad_text)?.text = if (type == 2) "额外金币等你拿" else "再抽一次"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_task_ad, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setType(lotteryType)
        view.findViewById<Button>(R.id.btn_task_ad_video).apply {
            text = "看视频领取"
            setOnClickListener { WVJBWebX5ViewHelper.playRewardVideo(this@LotteryDialog, "tc_task_video1", view.findViewById(R.id.task_ad_container), onReward) }
        }
        view.findViewById<Button>(R.id.btn_task_ad_close).apply {
            text = "关闭"
            setOnClickListener { dismissAllowingStateLoss() }
        }
        onShow()
    }
}
