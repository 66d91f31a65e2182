package com.zm.module.task.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zm.module.task.R

/**
 * The game's offer to jump to level "level" (the helper's args) for watching the game's video
 * ("tc_game_video1"); it closes when [WVJBWebX5ViewHelper.jumpAdViewModel] is closed.
 */
class JumpAdDialog : DialogFragment() {

    /** Runs once the video rewarded. */
    var onJump: () -> Unit = {}

    /** Runs when the user declines. */
    var onClose: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_task_ad, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_task_ad_text).text = "直接跳到第${WVJBWebX5ViewHelper.args.getInt("level")}关"
        view.findViewById<Button>(R.id.btn_task_ad_video).apply {
            text = "看视频跳关"
            setOnClickListener { WVJBWebX5ViewHelper.playRewardVideo(this@JumpAdDialog, "tc_game_video1", view.findViewById(R.id.task_ad_container), onJump) }
        }
        view.findViewById<Button>(R.id.btn_task_ad_close).apply {
            text = "不跳了"
            setOnClickListener { onClose() }
        }
        WVJBWebX5ViewHelper.jumpAdViewModel.closed.observe(viewLifecycleOwner) { dismissAllowingStateLoss() }
    }
}

/** The jump-ad popup's state the page's actions share: closing it. */
class JumpAdViewModel : ViewModel() {
    val closed = MutableLiveData<Unit>()

    fun close() {
        closed.value = Unit
    }
}
