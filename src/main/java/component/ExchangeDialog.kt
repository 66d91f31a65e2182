package component

import ad.AdViewFactory
import ad.AdViewPool
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cynemex.weather.R

/**
 * The coin reward popup: the coins just got, a chip when one came with them, and for a doubling
 * offer a button that plays a reward video and then doubles.
 */
class ExchangeDialog : DialogFragment() {

    interface OnDismissListener {
        fun onDismiss()
    }

    private var dialogType = 1
    private var coin = 0
    private var showChip = false
    private var titleText: String? = null
    private var videoType = 0
    private var dismissListener: OnDismissListener? = null
    private var onDoubleClick: (() -> Unit)? = null
    private var onDoubleReward: (() -> Unit)? = null

    /** 1 bubble coins, 4 panel red packet, 6 life index reward. */
    fun setDialogType(type: Int) {
        dialogType = type
    }

    /** Starts a new reward (each caller sets its coins first): an earlier title and doubling offer are gone. */
    fun setCoin(coin: Int) {
        this.coin = coin
        titleText = null
        onDoubleClick = null
        onDoubleReward = null
    }

    fun setShowChip(show: Boolean) {
        showChip = show
    }

    fun setTitleText(text: String) {
        titleText = text
    }

    /** The reward video that doubles: 1 the bubble coins' video. */
    fun setVideoType(type: Int) {
        videoType = type
    }

    fun setDismissListener(listener: OnDismissListener) {
        dismissListener = listener
    }

    fun setOnDoubleClick(callback: () -> Unit) {
        onDoubleClick = callback
    }

    fun setOnDoubleReward(callback: () -> Unit) {
        onDoubleReward = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_exchange, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_exchange_title).text = titleText ?: when (dialogType) {
            4 -> "红包到账"
            6 -> "生活奖励"
            else -> "恭喜获得"
        }
        view.findViewById<TextView>(R.id.tv_exchange_coin).text = "+$coin 金币"
        view.findViewById<View>(R.id.tv_exchange_chip).visibility = if (showChip) View.VISIBLE else View.GONE
        val double = view.findViewById<View>(R.id.btn_exchange_double)
        double.visibility = if (onDoubleReward != null) View.VISIBLE else View.GONE
        double.setOnClickListener {
            onDoubleClick?.invoke()
            playDoubleVideo(view.findViewById(R.id.exchange_ad_container))
        }
        view.findViewById<View>(R.id.btn_exchange_close).setOnClickListener { dismissListener?.onDismiss(); dismissAllowingStateLoss() }
    }

    private fun playDoubleVideo(container: FrameLayout) {
        val slot = if (videoType == 1) "tc_qipao_video1" else return
        AdViewFactory.requestAd(slot).observe(this) { result ->
            if (result == null || !result.isSuccess()) return@observe
            AdViewPool.instance.showFromAdWorkInfo(result, container)?.onReward { onDoubleReward?.invoke() }
        }
    }

    companion object {
        fun newInstance() = ExchangeDialog()
    }
}
