package com.zm.module.task.component

import android.os.Bundle
import android.view.View

/**
 * The sign-in of the day just done, with the offer to double its reward by watching the task
 * video ("tc_task_video1").
 */
class SignInDialog : TaskAdDialog() {

    /** Runs when the user asks to double. */
    var onDoubleClick: () -> Unit = {}

    /** Runs once the video rewarded. */
    var onVideoReward: () -> Unit = {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bind(view, "签到成功 第${requireArguments().getInt("day")}天",
            "看视频奖励翻倍", { onDoubleClick() }, "关闭", { dismissAllowingStateLoss() })
    }

    /** Plays the video that doubles the reward of sign-in [day]. */
    fun doubleSignIn(day: Int) {
        playVideo("tc_task_video1", onVideoReward)
    }

    companion object {
        fun newInstance(day: Int) = SignInDialog().apply { arguments = Bundle().apply { putInt("day", day) } }
    }
}
