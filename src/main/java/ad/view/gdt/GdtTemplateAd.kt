/*
 * Wraps GDT's NativeExpressAD template ads as a BaseAdView. Create either takes a ready view from
 * PreloadAdCachePool into preAdView or starts a network load whose first result onADLoaded keeps
 * in nativeExpressADView. loadAD displays whichever view exists; when neither has arrived it
 * records container and lazyLoad so onADLoaded adds and renders the view later. Render and
 * lifecycle callbacks forward to the inherited callback lambdas, AdConfigManager logging and
 * AdEventReporter, and destroy releases both held views.
 */
package ad.view.gdt

import ad.AdErrorReporter
import ad.AdView
import ad.AdViewFactory
import ad.BaseAdView
import ad.ac.core.material.ADMA
import ad.data.AdConfig
import ad.data.Script
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import ad.repository.AdEventReporter
import download.utils.AdLogger
import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.pi.AdData
import com.qq.e.comm.util.AdError
import selviria.ad.R

class GdtTemplateAd : BaseAdView(), NativeExpressAD.NativeExpressADListener {
    private val TAG = "GdtAd"
    private var lazyLoad = false
    private var nativeExpressAD: NativeExpressAD? = null
    private var nativeExpressADView: NativeExpressADView? = null
    private var preAdView: NativeExpressADView? = null

    /**
     * Uses the cache only when the strategy allows preload and the entry for posId is a
     * NativeExpressADView; any other entry calls fillOne and returns false so create loads from
     * the network. With preload disabled it returns false without calling fillOne.
     */
    private fun createFromPreLoad():Boolean {
        if (AdConfigManager.isPreload(sspName, strategyId)) {
            val `object` = PreloadAdCachePool.take(posId)
            if (`object` != null && `object` is NativeExpressADView) {
                preAdView = `object`
                adState = 2
                isPreload = true
                isTimeout = false
                return true
            } else {
                fillOne()
            }
        }
        return false
    }

    private fun getMyADSize(): ADSize {
        val adSize: ADSize
        adSize = ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT) // 消息流中用AUTO_HEIGHT
        return adSize
    }

    override fun create(posId: String, sspName: String, strategyId: Int):AdView {
        // Assigned before createFromPreLoad because it reads these fields, and the cache path
        // returns without calling super.create.
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        optimizeEnable = false
        if (createFromPreLoad()){
            AdConfigManager.logApplyCache(sspName, strategyId,session, level)
            return this
        }
        super.create(posId, sspName, strategyId)
        // Request count comes from the content config, with null or non-positive values coerced to
        // 1: count 0 requests 1, count 3 requests 3, though onADLoaded keeps only the first view.
        var cnt = 1
        val node: Script? = AdConfigManager.getScript2(sspName, strategyId)
        if (node != null) {
            val contentObj = node.contentObj
            if (contentObj != null) {
                cnt = contentObj.count ?: 1
                if (cnt <= 0) {
                    cnt = 1
                }
            }
        }
        nativeExpressAD = NativeExpressAD(AdViewFactory.app,
            getMyADSize(), posId, this)
        // Asynchronous; the result arrives in onADLoaded or onNoAD.
        nativeExpressAD!!.loadAD(cnt)
        return this
    }

    override fun destroy() {
        super.destroy()
        // Both views are released because either one may be held, depending on whether create took
        // the cached path.
        if (nativeExpressADView != null) {
            nativeExpressADView!!.destroy()
        }
        if (preAdView != null) {
            preAdView!!.destroy()
        }
    }

    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        var ret = false
        // Reports true only when preload is enabled and a View is cached for posId; peek is used
        // here while createFromPreLoad uses take.
        if (AdConfigManager.isPreload(sspName, strategyId)) {
            val `object` = PreloadAdCachePool.peek(posId)
            if (`object` != null && `object` is View) {
                ret = true
            }
        }
        return ret
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)

        var node:Script? = AdConfigManager.getScript2(sspName, strategyId)
        if (node != null) {
            val contentObj: AdConfig? = node.contentObj
            if (contentObj != null) {
                Log.d("AdFrameLayoutProxy", "action = AdManager start")
                AdEventReporter.bind(getOptConfig(contentObj), container, 6)
            }
        }
        // Priority is the cached view, then a view already loaded, else wait for onADLoaded.
        if (preAdView != null) {
            this.container = container
            container.removeAllViews()
            // -2 is WRAP_CONTENT, so the cached view keeps its own size, centered in the
            // container.
            val layoutParams = FrameLayout.LayoutParams(-2,
                    -2)
            layoutParams.gravity = Gravity.CENTER
            // Tags the cached view with this adapter under the adview_ad_listener key.
            preAdView!!.setTag(R.id.adview_ad_listener, this)
            container.addView(preAdView, layoutParams)
        } else if (nativeExpressADView != null) {
            isTimeout = false
            this.container = container
            container.removeAllViews()
            container.addView(nativeExpressADView)
            // Rendering finishes in onRenderSuccess or onRenderFail; onRenderSuccess re-adds the
            // view after clearing the container.
            nativeExpressADView?.render()
        } else {
            this.container = container
            // Neither view exists yet, so the container and flag are kept for onADLoaded to use.
            this.lazyLoad = lazyLoad
        }
    }

    override fun onADClicked(nativeExpressADView: NativeExpressADView?) {
        Log.i(TAG, "onADClicked")
        adClickCallBack.invoke()
        AdEventReporter.stop(container)
    }

    override fun onADCloseOverlay(nativeExpressADView: NativeExpressADView?) {
        Log.i(TAG, "onADCloseOverlay")
    }

    override fun onADClosed(nativeExpressADView: NativeExpressADView?) {
        Log.i(TAG, "onADClosed")
        if (container != null) {
            // Clears and hides the container only when it has children; the close callback and
            // reporter stop run either way.
            if (container!!.childCount > 0) {
                container!!.removeAllViews()
                container!!.visibility = View.GONE
            }
        }
        adCloseCallBack.invoke()
        AdEventReporter.stop(container)
    }

    override fun onADExposure(nativeExpressADView: NativeExpressADView?) {
        Log.i(TAG, "onADExposure")
        // Material comes from the view the SDK passes, before adShowCallBack, so show listeners
        // can read it.
        material = ADMA.extractMaterial(nativeExpressADView, ADMA.materialType())
        adShowCallBack.invoke()
        AdEventReporter.onShow(container)
        if (preAdView != null) {
            // Context replacement runs at exposure, once a container is attached, for each view
            // currently held.
            replaceContext(preAdView!!)
        }
        if (this.nativeExpressADView != null) {
            replaceContext(this.nativeExpressADView!!)
        }
    }

    override fun onADLeftApplication(nativeExpressADView: NativeExpressADView?) {
        Log.i(TAG, "onADLeftApplication")
    }

    override fun onADLoaded(adList: List<NativeExpressADView>?) {
        Log.i(TAG, "onADLoaded: " + adList?.size)
        // The previous view is destroyed before replacement so only one loaded view is held at a
        // time.
        if (nativeExpressADView != null) {
            nativeExpressADView!!.destroy()
        }
        // A null or empty list leaves nativeExpressADView null, yet adLoadedCallBack still fires.
        nativeExpressADView = if (!adList.isNullOrEmpty()) {
            adList[0]
        }else{
            null
        }
        adLoadedCallBack.invoke()
        Log.i(TAG, "onADLoaded, video info: " + getAdInfo(nativeExpressADView))
        if (lazyLoad) {
            // Adds the view to the container saved by loadAD; render is attempted even when no
            // container was saved.
            if (container != null){
                container!!.addView(nativeExpressADView)
            }
            nativeExpressADView?.render()
        }
    }

    override fun onADOpenOverlay(nativeExpressADView: NativeExpressADView?) {
        Log.i(TAG, "onADOpenOverlay")
    }

    override fun onNoAD(adError: AdError?) {
        errorCode = adError?.errorCode
        errorMsg = adError?.errorMsg
        adNoAdCallBack.invoke()
        AdErrorReporter.report()
        Log.i(TAG, String.format("onNoAD, error code: %d, error msg: %s",
                adError?.errorCode, adError?.errorMsg))
    }

    override fun onRenderFail(adView: NativeExpressADView?) {
        Log.i(TAG, "onRenderFail")
        // A render failure is reported to listeners as no-ad, with a fixed code and message.
        errorCode = 404
        errorMsg = "GdtTemplateAd onRenderFail"
        adNoAdCallBack.invoke()
        AdConfigManager.logRenderFail(sspName, strategyId, showId = posId, session = session, level = level)

    }

    override fun onRenderSuccess(adView: NativeExpressADView?) {
        // Clears the container first so the rendered view is its only child, even when loadAD
        // already added it.
        container?.removeAllViews()
        container?.addView(adView)
        AdConfigManager.logRenderSuccess(sspName, strategyId,posId, session, level)
    }

    private fun getAdInfo(adView: NativeExpressADView?): String? {
        // Builds a log line of title, description and pattern type; pattern type 2 also appends
        // video player state.
        val adData = adView?.boundData
        if (adData != null) {
            val result = StringBuilder()
            result.append("title:").append(adData.title).append(",")
            result.append("desc:").append(adData.desc).append(",")
            result.append("patternType:").append(adData.adPatternType)
            if (adData.adPatternType == 2) {
                result.append(", video info: ")
                val vp = adData.getProperty(AdData.VideoPlayer::class.java)
                result.append(getVideoInfo(vp))
            }
            return result.toString()
        }
        return null
    }

    private fun getVideoInfo(vp: AdData.VideoPlayer?): String? {
        // Produces a string like {state:…,duration:…,position:…}; a null player gives null, which
        // the caller's append writes as "null".
        if (vp != null) {
            val videoState = "{state:" + vp.videoState + ",duration:" + vp.duration + ",position:" + vp.currentPosition + "}"
            return videoState
        }
        return null
    }
    // Swaps the view's mContext (declared three superclasses up) for the container's Activity
    private fun replaceContext(adView: NativeExpressADView): Boolean {
        // Acts only when the container's context is an Activity. It returns false when the class
        // has fewer than three superclass levels, and any reflection error is caught and logged
        // before returning false.
        try {
            val context: Context? = container?.context
            if (context is Activity) {
                val adViewCla: Class<*> = adView.javaClass
                val googleClass = adViewCla.superclass?.superclass?.superclass
                if (googleClass != null) {
                    val field = googleClass.getDeclaredField("mContext")
                    field.isAccessible = true
                    field.set(adView, context)
                    return true
                }
            } else {
                AdLogger.tag("GdtInterstitialAD").log("container.getContext() is not Activity")
            }
        } catch (t: Throwable) {
            AdLogger.tag("GdtInterstitialAD").error(t.toString())
        }
        return false
    }
}
