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
 * The sign-in of the day just done, with the offer to double its reward by watching the task
 * video ("tc_task_video1").
 */
class SignInDialog : DialogFragment() {

    /** Runs when the user asks to double. */
    var onDoubleClick: () -> Unit = {}

    /** Runs once the video rewarded. */
    var onVideoReward: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_task_ad, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_task_ad_text).text = "签到成功 第${requireArguments().getInt("day")}天"
        view.findViewById<Button>(R.id.btn_task_ad_video).apply {
            text = "看视频奖励翻倍"
            setOnClickListener { onDoubleClick() }
        }
        view.findViewById<Button>(R.id.btn_task_ad_close).apply {
            text = "关闭"
            setOnClickListener { dismissAllowingStateLoss() }
        }
    }

    /** Plays the video that doubles the reward of sign-in [day]. */
    fun doubleSignIn(day: Int) {
        WVJBWebX5ViewHelper.playRewardVideo(this, "tc_task_video1", requireView().findViewById(R.id.task_ad_container), onVideoReward)
    }

    companion object {
        fun newInstance(day: Int) = SignInDialog().apply { arguments = Bundle().apply { putInt("day", day) } }
    }
}
