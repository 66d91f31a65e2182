package ad

import ad.repository.AdConfigManager
import androidx.constraintlayout.widget.ConstraintLayout

/** The bottom card of a self-run video ad: its show is tracked for the placement, and the listener told. */
object AdBottomHelper {
    interface BottomListener {
        fun onShow(layout: ConstraintLayout)
    }

    fun bind(layout: ConstraintLayout, sspName: String, strategyId: Int, listener: BottomListener) {
        AdConfigManager.logZhikeAction("zhike_bottom", sspName, strategyId, "zhike_bottom_show")
        listener.onShow(layout)
    }
}
