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
 * The coins a won game level brought, with the offer to double them by watching the game's reward
 * video ("tc_game_video1").
 */
class GameAdDialog : DialogFragment() {

    /** Runs once the video rewarded. */
    var onReward: () -> Unit = {}

    /** Runs when the user declines. */
    var onClose: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_task_ad, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_task_ad_text).text = "恭喜过关 +${requireArguments().getInt("coin")} 金币"
        view.findViewById<Button>(R.id.btn_task_ad_video).apply {
            text = "看视频金币翻倍"
            setOnClickListener { WVJBWebX5ViewHelper.playRewardVideo(this@GameAdDialog, "tc_game_video1", view.findViewById(R.id.task_ad_container), onReward) }
        }
        view.findViewById<Button>(R.id.btn_task_ad_close).apply {
            text = "放弃翻倍"
            setOnClickListener { onClose() }
        }
    }

    fun close() {
        if (isAdded) dismissAllowingStateLoss()
    }

    companion object {
        fun newInstance(coin: Int) = GameAdDialog().apply { arguments = Bundle().apply { putInt("coin", coin) } }
    }
}
