package com.zm.module.task.component

import android.os.Bundle
import android.view.View

/**
 * The coins a won game level brought, with the offer to double them by watching the game's reward
 * video ("tc_game_video1").
 */
class GameAdDialog : TaskAdDialog() {

    /** Runs once the video rewarded. */
    var onReward: () -> Unit = {}

    /** Runs when the user declines. */
    var onClose: () -> Unit = {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bind(view, "恭喜过关 +${requireArguments().getInt("coin")} 金币",
            "看视频金币翻倍", { playVideo("tc_game_video1", onReward) }, "放弃翻倍", { onClose() })
    }

    fun close() {
        if (isAdded) dismissAllowingStateLoss()
    }

    companion object {
        fun newInstance(coin: Int) = GameAdDialog().apply { arguments = Bundle().apply { putInt("coin", coin) } }
    }
}
