package com.zm.module.task.component

import ad.AdViewFactory
import ad.AdViewPool
import ad.repository.AdConfigManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zm.module.task.R

/**
 * The coins a won game level brought, with the offer to double them by watching the game's reward
 * video ("tc_game_video1"; without an ad to show, they double at once).
 */
class GameAdDialog : DialogFragment() {

    /** Runs once the video rewarded. */
    var onReward: () -> Unit = {}

    /** Runs when the user declines. */
    var onClose: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_game_ad, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_game_coin).text = "恭喜过关 +${requireArguments().getInt("coin")} 金币"
        view.findViewById<View>(R.id.btn_game_double).setOnClickListener {
            if (!AdConfigManager.hasAvailableStrategy(VIDEO)) {
                onReward()
                return@setOnClickListener
            }
            AdViewFactory.requestAd(VIDEO)?.observe(this) { result ->
                if (result != null && result.isSuccess()) {
                    AdViewPool.instance.showFromAdWorkInfo(result, view.findViewById(R.id.game_ad_container))?.onReward { onReward() }
                }
            }
        }
        view.findViewById<View>(R.id.btn_game_close).setOnClickListener { onClose() }
    }

    fun close() {
        if (isAdded) dismissAllowingStateLoss()
    }

    companion object {
        private const val VIDEO = "tc_game_video1"

        fun newInstance(coin: Int) = GameAdDialog().apply { arguments = Bundle().apply { putInt("coin", coin) } }
    }
}
