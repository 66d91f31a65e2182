package ad

import android.view.ViewGroup

/**
 * An ad of a placement: made for a slot by create, shown in a container by loadAD, and telling
 * the page when it is shown, clicked, rewarded, skipped or closed, or has nothing to show.
 */
interface AdView {
    fun create(posId: String, sspName: String, strategyId: Int): AdView
    fun loadAD(container: ViewGroup, lazyLoad: Boolean)
    fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean
    fun resume()
    fun destroy()
    fun onAdLoaded(callback: () -> Unit)
    fun onAdShow(callback: () -> Unit)
    fun onAdClick(callback: () -> Unit)
    fun onAdClose(callback: () -> Unit)
    fun onNoAD(callback: () -> Unit)
    fun onReward(callback: () -> Unit)
    fun onAdVideoSkip(callback: () -> Unit)
}
