package com.zm.module.task.component

import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The game's offer to jump to level "level" (the helper's args) for watching the game's video
 * ("tc_game_video1"); it closes when [WVJBWebX5ViewHelper.jumpAdViewModel] is closed.
 */
class JumpAdDialog : TaskAdDialog() {

    /** Runs once the video rewarded. */
    var onJump: () -> Unit = {}

    /** Runs when the user declines. */
    var onClose: () -> Unit = {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bind(view, "直接跳到第${WVJBWebX5ViewHelper.args.getInt("level")}关",
            "看视频跳关", { playVideo("tc_game_video1", onJump) }, "不跳了", { onClose() })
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
