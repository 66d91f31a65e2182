/*
 * Preloads template (express) ads from the GDT SDK and puts each successfully rendered view into
 * PreloadAdCachePool. preload builds a NativeExpressAD with this object as its listener, so every
 * SDK callback comes back here. onADLoaded starts render() on each returned view, and only
 * onRenderSuccess caches a view. On a no-ad callback, an empty or null list, or a render failure,
 * the code logs and calls onLoadFailed; no-ad and render failures also store errorCode and
 * errorMsg and report through AdConfigManager. Click, close and exposure events are forwarded to a
 * listener stored as a tag on the ad view.
 */
package ad.preload.gdt

import ad.AdViewFactory
import ad.data.AdConfig
import ad.preload.BaseAdProducer
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import android.util.Log
import android.view.ViewGroup
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressAD.NativeExpressADListener
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import selviria.ad.R

/**
 * 优量汇模板广告
 */
class GdtTemplateAdProducer : BaseAdProducer(), NativeExpressADListener {

    /**
     * Read by createAdSize only when preload runs, so these must be changed before preload to
     * affect the request.
     */
    var expressWidth: Int = ViewGroup.LayoutParams.MATCH_PARENT
    var expressHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    private lateinit var nativeExpressAD: NativeExpressAD

    private fun createAdSize(): ADSize {
        return ADSize(expressWidth, expressHeight)
    }

    override fun preload(contentObj: AdConfig) {
        super.preload(contentObj)

        adConfig = contentObj
        val adPlaceId = contentObj.posid
        // A missing preload count defaults to 1 and is capped at 3: null gives 1, 5 gives 3, and 2
        // stays 2.
        val adCount: Int = contentObj.preload ?: 1
        val nativeCount = if (adCount > 3) 3 else adCount
        val context = AdViewFactory.app

        // A new loader is built on each preload, replacing any earlier one, and this producer
        // receives all of its callbacks.
        nativeExpressAD = NativeExpressAD(context, createAdSize(), adPlaceId, this)
        nativeExpressAD.loadAD(nativeCount)
    }

    override fun onADCloseOverlay(nativeExpressADView: NativeExpressADView?) {
    }

    override fun onADClicked(nativeExpressADView: NativeExpressADView?) {
        // The per-view listener is looked up from the view's tag; if none is set or it has another
        // type, the event is dropped. Only clicks catch exceptions thrown by that listener.
        try {
            (nativeExpressADView?.getTag(R.id.adview_ad_listener) as? NativeExpressADListener)?.onADClicked(nativeExpressADView)
        } catch (e: Exception) {
            Log.e(tag, e.message)
        }
    }

    override fun onADClosed(nativeExpressADView: NativeExpressADView?) {
        (nativeExpressADView?.getTag(R.id.adview_ad_listener) as? NativeExpressADListener)?.onADClosed(nativeExpressADView)
    }

    override fun onADLeftApplication(nativeExpressADView: NativeExpressADView?) {
    }

    override fun onADExposure(nativeExpressADView: NativeExpressADView?) {
        (nativeExpressADView?.getTag(R.id.adview_ad_listener) as? NativeExpressADListener)?.onADExposure(nativeExpressADView)
    }

    override fun onADOpenOverlay(nativeExpressADView: NativeExpressADView?) {
    }

    override fun onADLoaded(ads: MutableList<NativeExpressADView>?) {
        if (ads.isNullOrEmpty()) {
            Log.d(tag, "请求广告为空 showId：${adConfig.posid}")
            onLoadFailed()
            return
        }

        Log.d(tag, "广点通模板返回广告${ads.size}条 showId：${adConfig.posid}")
        renderAds(ads)

        // These run after render() has been started but before any view is cached; views reach the
        // pool one by one in onRenderSuccess.
        loadCount = 2
        isLoaded = false

        val showId = adConfig.posid
        val preloadWanted = adConfig.preload

        AdConfigManager.instance.logPreApplySuccess(ads.size, preloadWanted, showId, adConfig.adtype)
    }

    private fun renderAds(ads: List<NativeExpressADView>) {
        for (ad in ads) {
            ad.render()
        }
    }

    override fun onNoAD(adError: AdError?) {
        errorCode = adError?.errorCode
        errorMsg = adError?.errorMsg

        Log.d(tag, "请求广告失败 showId：${adConfig.posid} $errorMsg")
        AdConfigManager.instance.logPreFail(errorCode, errorMsg, adConfig.posid, adConfig.adtype)

        onLoadFailed()
    }

    override fun onRenderFail(nativeExpressADView: NativeExpressADView?) {
        // The render callback carries no AdError, so a fixed code and message are stored for the
        // failure report.
        errorCode = 404
        errorMsg = "GdtTemplateAd onRenderFail"

        Log.d(tag, "渲染失败 showId：${adConfig.posid} $errorMsg")
        AdConfigManager.instance.logPreRenderFail(adConfig.posid, errorCode, errorMsg, adConfig.adtype)

        onLoadFailed()

    }

    override fun onRenderSuccess(ad: NativeExpressADView?) {
        if (ad == null) return

        AdConfigManager.instance.logPreRenderSuccess(adConfig.posid, adConfig.adtype)

        PreloadAdCachePool.put(adConfig, ad)
    }

}
