/*
 * Preloads express interstitial ads through the bytedance openadsdk SDK and caches each
 * successfully rendered TTNativeExpressAd in PreloadAdCachePool. preload clamps the count, creates
 * a TTAdNative and calls loadInteractionAd. Non-empty results go to renderAdList, which binds a
 * listener to each ad and starts its render. Click, show and dismiss events are forwarded to a
 * TTAdInterstitialAd.TTIntersitialListener that the displaying code stores as a tag on the ad's
 * express view.
 */
package ad.preload.tt

import ad.AdViewFactory
import ad.data.AdConfig
import ad.preload.BaseAdProducer
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import ad.view.tt.TTAdInterstitialAd
import ad.view.tt.TTAdManagerHolder
import android.util.Log
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import selviria.ad.R

class TTInterstitialAdProducer : BaseAdProducer() {

    /**
     * Assigned in preload only when the SDK holder exists; loadInteractionAd depends on it.
     */
    private lateinit var mTTAdNative: TTAdNative

    private fun bindInteractionListener(ad: TTNativeExpressAd?) {
        ad?.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {

            override fun onAdClicked(view: View, type: Int) {
                try {
                    // The listener is looked up when the event fires, so a tag set after caching
                    // still receives it. A missing or differently typed tag yields null and the
                    // event is dropped.
                    val listener =
                        ad?.expressAdView?.getTag(R.id.adview_ad_listener) as? TTAdInterstitialAd.TTIntersitialListener
                    listener?.onAdClicked(view, type)
                } catch (e: Exception) {
                    Log.e(tag, e.message)
                }
            }

            override fun onAdShow(view: View, type: Int) {
                val listener =
                    ad?.expressAdView?.getTag(R.id.adview_ad_listener) as? TTAdInterstitialAd.TTIntersitialListener
                listener?.onAdShow(view, type)
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                AdConfigManager.instance.logPreRenderSuccess(adConfig.posid, adConfig.adtype)
                // The ad object goes into the cache, not the rendered view, keyed by adConfig.
                PreloadAdCachePool.put(adConfig, ad)
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
                // There is one listener per ad, so each failed render in a batch calls
                // onLoadFailed once; errorCode and errorMsg keep the last failure.
                errorCode = code
                errorMsg = msg
                Log.d(tag, "渲染失败 showId：${adConfig.posid} $msg")
                AdConfigManager.instance.logPreRenderFail(
                    adConfig.posid,
                    errorCode,
                    errorMsg,
                    adConfig.adtype
                )
                onLoadFailed()
            }

            override fun onAdDismiss() {
                val listener1 =
                    ad?.expressAdView?.getTag(R.id.adview_ad_listener) as? TTAdInterstitialAd.TTIntersitialListener
                // Dismissal maps to the listener's onAdClose; unlike banners, no dislike callback
                // is bound here.
                listener1?.onAdClose()
            }
        })
        if (ad?.interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) return
    }

    private fun renderAdList(ads: List<TTNativeExpressAd>) {
        ads.forEach { ad ->
            bindInteractionListener(ad)
            ad.render()
        }
    }

    private fun loadInteractionAd(preload: Int, mWidth: Float, mHeight: Float) {
        // preload arrives already limited to at most 3; the accepted express size uses the
        // caller's mWidth and mHeight.
        val adSlot = AdSlot.Builder()
            .setCodeId(adConfig.posid)
            .setSupportDeepLink(true)
            .setAdCount(preload)
            .setExpressViewAcceptedSize(mWidth, mHeight)
            .setImageAcceptedSize(640, 320)
            .build()
        mTTAdNative.loadInteractionExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                errorCode = code
                errorMsg = message
                Log.d(tag, "请求广告失败 showId：${adConfig.posid} $errorMsg")
                AdConfigManager.instance.logPreFail(
                    errorCode,
                    errorMsg,
                    adConfig.posid,
                    adConfig.adtype
                )
                onLoadFailed()
            }

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
                // A null or empty result is logged and fails the load, with no retry.
                if (ads.isNullOrEmpty()) {
                    Log.d(tag, "请求广告为空 showId：${adConfig.posid}")
                    onLoadFailed()
                    return
                }
                Log.d(tag, "穿山甲插屏返回广告${ads.size}条 showId：${adConfig.posid}")
                renderAdList(ads)
                // Set once per non-empty batch right after the renders are started, whether or not
                // they later succeed.
                loadCount = 2
                isLoaded = false
                AdConfigManager.instance.logPreApplySuccess(
                    ads.size,
                    adConfig.preload,
                    adConfig.posid,
                    adConfig.adtype
                )
            }
        })
    }

    override fun preload(contentObj: AdConfig) {
        super.preload(contentObj)
        // A null count becomes 1 and values above 3 become 3, so 4 gives 3.
        var preload = contentObj.preload ?: 1
        if (preload > 3) {
            preload = 3
        }
        preapply = contentObj.preapply?.toInt() ?: 0
        if (TTAdManagerHolder.get() != null) {
            mTTAdNative = TTAdManagerHolder.get()!!.createAdNative(AdViewFactory.app)
            loadInteractionAd(preload, mWidth, mHeight)
        }
    }
}
