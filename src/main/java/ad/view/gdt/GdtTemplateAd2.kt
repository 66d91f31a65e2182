/*
 * Shows an ad from the native express 2.0 SDK at a given position, either by taking an already
 * loaded ad object from the preload cache pool or by requesting a new one. create() must run
 * first: it stores the ids, tries the cache, and otherwise starts a request that ends in
 * onLoadSuccess or onNoAD. loadAD() then attaches the container. A cached ad's view is added at
 * once, while a freshly loaded ad is rendered, and its view only appears in onRenderSuccess.
 * Whichever of loadAD and onLoadSuccess runs second triggers the render. Render, exposure, click
 * and close events pass through bindListener and the listener object into the base-class callbacks
 * and AdEventReporter.
 */
package ad.view.gdt

import ad.AdErrorReporter
import ad.AdView
import ad.AdViewFactory
import ad.BaseAdView
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import ad.repository.AdEventReporter
import download.utils.AdLogger

import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.qq.e.ads.nativ.express2.AdEventListener
import com.qq.e.ads.nativ.express2.NativeExpressAD2
import com.qq.e.ads.nativ.express2.NativeExpressADData2
import com.qq.e.ads.nativ.express2.VideoOption2
import com.qq.e.comm.util.AdError

import java.lang.reflect.Field
import kotlin.math.roundToInt

//广点通的模板广告2.0
class GdtTemplateAd2 : BaseAdView(), NativeExpressAD2.AdLoadListener {
    private val TAG = "GdtAd2"
    private var nativeExpressAD: NativeExpressAD2? = null
    private var mNativeExpressADData2: NativeExpressADData2? = null

    /**
     * Holds the ad taken from the cache pool; when non-null, loadAD shows it directly instead of
     * rendering mNativeExpressADData2.
     */
    private var preAdView: NativeExpressADData2? = null

    /**
     * Set only when loadAD runs before any ad data exists; onLoadSuccess renders immediately only
     * if this is true.
     */
    private var lazyLoad = false

    /**
     * Does nothing for a null ad. It must be bound before render() so that onRenderSuccess can
     * place the view.
     */
    private fun bindListener(adData2: NativeExpressADData2?) {
        adData2?.setAdEventListener(object : AdEventListener {
            override fun onRenderSuccess() {
                // Clears the container first so that a repeated render leaves a single ad view.
                container?.removeAllViews()
                if (adData2.adView != null)
                    container?.addView(adData2.adView)
                AdConfigManager.instance.logRenderSuccess(
                    sspName,
                    strategyId,
                    showId = posId,
                    session = session,
                    level = level
                )
            }

            override fun onRenderFail() {
                // A render failure is reported as a no-ad result with code 404.
                errorCode = 404
                errorMsg = "GdtTemplateAd onRenderFail"
                adNoAdCallBack()
                AdConfigManager.instance.logRenderFail(
                    sspName, strategyId,
                    showId = posId,
                    session = session,
                    level = level
                )
            }

            override fun onClick() {
                listener.onAdClicked()
            }

            override fun onExposed() {
                listener.onAdShow()
            }

            override fun onAdClosed() {
                listener.onAdClose()
            }
        })

    }

    /**
     * Routes the SDK's exposure, click and close events into the base-class callbacks and the
     * reporter, in that order.
     */
    private val listener = object : GDTTemplate2Listener {
        override fun onAdShow() {
            Log.i(TAG, "onADExposure")
            adShowCallBack()
            AdEventReporter.onShow(container)
        }

        override fun onAdClicked() {
            Log.i(TAG, "onADClicked")
            adClickCallBack()
            AdEventReporter.onInteract(container)
        }

        override fun onAdClose() {
            // The container is cleared and hidden only when it has children, but the close
            // callback and report still happen every time.
            if (container?.childCount ?: 0 > 0) {
                container?.removeAllViews()
                container?.visibility = View.GONE
            }
            adCloseCallBack()
            AdEventReporter.onInteract(container)
        }
    }

    /**
     * Returns true only when preloading is enabled for this ssp and strategy and the pool yields a
     * NativeExpressADData2. take() removes the entry. Any other result, including an empty pool,
     * calls fillOne() and returns false.
     */
    private fun createFromPreLoad(): Boolean {
        if (AdConfigManager.instance.isPreload(sspName, strategyId)) {
            PreloadAdCachePool.take(posId).let {
                if (it is NativeExpressADData2) {
                    preAdView = it
                    // Marks the ad as loaded from cache and clears the timeout flag, since no
                    // network request will follow.
                    adState = 2
                    isPreload = true
                    isTimeout = false
                    return true
                } else {
                    fillOne()
                }
            }
        }
        return false
    }

    /**
     * Walks the tree depth-first, replacing the context of this group before each descendant,
     * recursing into nested groups.
     */
    private fun replaceChildContext(adView: ViewGroup, activity: Activity?) {
        replaceViewContext(adView, activity)
        for (i in 0 until adView.childCount) {
            val adChildView = adView.getChildAt(i)
            if (adChildView is ViewGroup) {
                replaceChildContext(adChildView, activity)
            } else {
                replaceViewContext(adChildView, activity)
            }
        }
    }

    private fun replaceContext(adView: ViewGroup) {
        // Proceeds only when the container was created with an Activity context; otherwise it logs
        // and leaves the views unchanged.
        val activity: Activity? = container?.context as? Activity

        if (activity != null) {
            replaceChildContext(adView, activity)
        } else {
            AdLogger.tag("GdtInterstitialAD")
                .log("container.getContext() is not Activity")
        }
    }

    // Swaps the view's private mContext field via reflection
    private fun replaceViewContext(view: View, activity: Activity?) {
        val f: Field? = View::class.java.getDeclaredField("mContext")
        f?.isAccessible = true
        // Reads the field before and after the write so the logs show both the old and new
        // context.
        val result = f?.get(view)
        f?.set(view, activity)
        val result1 = f?.get(view)
        AdLogger.tag("replaceViewContext").log("result = $result")
        AdLogger.tag("replaceViewContext").log("view = $view")
        AdLogger.tag("replaceViewContext").log("result1 = $result1")
        AdLogger.tag("replaceViewContext").log("mContext = ${view.context}")
    }

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        // These must be stored before createFromPreLoad, which reads sspName, strategyId and
        // posId.
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        optimizeEnable = false
        if (createFromPreLoad()) {
            AdConfigManager.instance.logApplyCache(
                sspName,
                strategyId,
                session = session,
                level = level
            )
            // A cache hit returns without super.create or an SDK request.
            return this
        }
        super.create(posId, sspName, strategyId)
        nativeExpressAD =
            NativeExpressAD2(AdViewFactory.app, posId, this)
        // Pixel size is rounded from the base-class dimensions, e.g. 337.6 becomes 338.
        nativeExpressAD?.setAdSize(getWidth().roundToInt(), getHeight().roundToInt())
        val videoOption2 = VideoOption2.Builder()
            .setAutoPlayPolicy(VideoOption2.AutoPlayPolicy.WIFI)
            .setAutoPlayMuted(true)
            .setDetailPageMuted(false)
            .setMaxVideoDuration(0)
            .setMinVideoDuration(0)
        nativeExpressAD?.setVideoOption2(videoOption2.build())
        // Requests one ad; the result arrives in onLoadSuccess or onNoAD.
        nativeExpressAD?.loadAd(1)
        return this
    }

    override fun destroy() {
        super.destroy()
        // Both the fetched ad and the cached ad are released, whichever exists.
        mNativeExpressADData2?.destroy()
        preAdView?.destroy()
    }

    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        return if (AdConfigManager.instance.isPreload(sspName, strategyId)) {
            // peek() checks the pool without removing the entry, so a later create can still take
            // it.
            PreloadAdCachePool.peek(posId) is NativeExpressADData2
        } else {
            false
        }
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        val config = AdConfigManager.instance.getScript2(sspName, strategyId)
        if (config != null) {
            val content = config.contentObj
            if (content != null) {
                (Log.d("AdFrameLayoutProxy", "action = AdManager start"))
                // Binds the event reporter only when a script config with content exists for this
                // ssp and strategy.
                AdEventReporter.bind(getOptConfig(content), container, 6)
            }
        }
        if (preAdView != null) {
            this.container = container
            container.removeAllViews()
            // The cached view is added centred at wrap-content size without waiting for a render
            // callback. Its listener is bound here because no bindListener call was made for it
            // when it was taken from the cache.
            val layoutParams: FrameLayout.LayoutParams =
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
            layoutParams.gravity = Gravity.CENTER
            bindListener(preAdView)
            container.addView(preAdView?.adView, layoutParams)

        } else if (mNativeExpressADData2 != null) {
            this.container = container
            container.removeAllViews()
            // The view reaches the container later, in onRenderSuccess.
            mNativeExpressADData2?.render()
        } else {
            this.container = container
            // The ad has not arrived yet, so the container and the caller's lazyLoad choice are
            // kept for onLoadSuccess.
            this.lazyLoad = lazyLoad
        }

    }

    override fun onLoadSuccess(adDataList: MutableList<NativeExpressADData2>?) {
        // Only the first element is used. A null or empty list is treated as no ad with code 404.
        if ((adDataList?.size ?: 0) > 0) {
            isTimeout = false
            mNativeExpressADData2 = adDataList?.get(0)
            bindListener(mNativeExpressADData2)
            adLoadedCallBack()
            if (lazyLoad) {
                // Runs when loadAD came first and asked for deferred loading; otherwise rendering
                // waits for a later loadAD call.
                container?.removeAllViews()
                mNativeExpressADData2?.render()
            }
        } else {
            errorCode = 404
            errorMsg = "GdtTemplateAd2 ad empty"
            adNoAdCallBack()
        }
    }

    override fun onNoAD(adError: AdError?) {
        // Both values become null if the SDK passes a null error.
        errorCode = adError?.errorCode
        errorMsg = adError?.errorMsg
        adNoAdCallBack()
        AdErrorReporter.report()
        Log.i(TAG, String.format("onNoAD, error code: %d, error msg: %s", adError?.errorCode, adError?.errorMsg))
    }

    interface GDTTemplate2Listener {
        //广告关闭时会回调
        fun onAdClose()

        //广告展现时会回调
        fun onAdShow()

        //广告点击时会回调
        fun onAdClicked()
    }

}
