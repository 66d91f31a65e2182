package ad.preload.tt

import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import selviria.ad.R

/**
 * A cached banner the user dislikes closes through the close callback its view carries (tag
 * adview_ad_close), set by the view that shows it.
 */
class DislikeCallback(private val ad: TTNativeExpressAd?) : TTAdDislike.DislikeInteractionCallback {
    override fun onShow() {}

    override fun onSelected(position: Int, value: String?, enforce: Boolean) {
        @Suppress("UNCHECKED_CAST")
        (ad?.expressAdView?.getTag(R.id.adview_ad_close) as? () -> Unit)?.invoke()
    }

    override fun onCancel() {}
}
