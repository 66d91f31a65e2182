/*
 * Shows a full-screen draw-feed express ad in a container. create uses an ad from getFromPreLoad
 * when there is one. Otherwise it requests one screen-sized ad, binds listeners and starts
 * rendering at once. loadAD rebinds listeners on the preloaded or loaded ad and attaches its view.
 * If neither ad exists yet, loadAD stores container and lazyLoad so the render-success callback
 * attaches the view later. Here adLoadedCallBack fires on render success rather than on load, and
 * the show callback fires once per instance.
 */
package ad.view.tt

import ad.AdView
import ad.AdViewFactory
import ad.AdViewProxy
import ad.repository.AdConfigManager
import download.utils.AdViewUtils
import com.zm.common.util.ScreenUtils

import android.view.View
import android.view.ViewGroup

import com.zm.common.BaseActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

import java.util.concurrent.atomic.AtomicBoolean

class TTDrawFeedAd : AdViewProxy() {

    var mTTAd: TTNativeExpressAd? = null

    /**
     * Ad taken from the preload source. loadAD prefers it over mTTAd.
     */
    var preload: TTNativeExpressAd? = null

    /**
     * getAndSet lets only the first onAdShow fire adShowCallBack. This matters because listeners
     * may be bound twice, once in create and again in loadAD.
     */
    var showReported: AtomicBoolean = AtomicBoolean(false)


    /**
     * All video callbacks are empty, so only interaction events reach the base callbacks.
     */
    private fun bindListener(ad: TTNativeExpressAd) {
        ad.setVideoAdListener(object : TTNativeExpressAd.ExpressVideoAdListener {
            override fun onVideoLoad() {}
            override fun onVideoError(errorCode: Int, extraCode: Int) {}
            override fun onVideoAdStartPlay() {}
            override fun onVideoAdContinuePlay() {}
            override fun onProgressUpdate(current: Long, duration: Long) {}
            override fun onVideoAdPaused() {}
            override fun onVideoAdComplete() {}
            override fun onClickRetry() {}
        })

        ad.setCanInterruptVideoPlay(true)

        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View,  type:Int) {
                adClickCallBack.invoke()
            }

            override fun onAdShow(view: View,  type:Int) {
                if (!showReported.getAndSet(true)) {
                    adShowCallBack.invoke()
                }
            }

            override fun onRenderFail(
                view: View,  msg: String,  code:Int
            ) {
                errorCode = code
                errorMsg = msg
                adNoAdCallBack.invoke()
                AdConfigManager.instance.logRenderFail(
                    sspName,
                    strategyId,
                    showId = posId,
                    session = session,
                    level = level
                )
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                // In this class, the loaded callback signals a rendered ad, not just a loaded one.
                adLoadedCallBack.invoke()
                AdConfigManager.instance.logRenderSuccess(
                    sspName,
                    strategyId,
                    posId,
                    session,
                    level
                )

                // Covers the case where loadAD ran before the ad arrived. The view is placed here
                // once rendering succeeds.
                if (lazyLoad) {
                    container?.removeAllViews()
                    container?.addView(ad.expressAdView)
                }
            }
        })
    }

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        // A non-null preloaded ad ends create early after reportCache, and no request is made.
        preload = getFromPreLoad() as TTNativeExpressAd?
        preload?.run {
            reportCache()
            return this@TTDrawFeedAd
        }

        super.create(posId, sspName, strategyId)
        // The requested ad size is the full screen width and height.
        val width = ScreenUtils.getScreenWidth()
        val height = ScreenUtils.getScreenHeight()

        val adSlot = AdSlot.Builder()
            .setCodeId(posId)
            .setExpressViewAcceptedSize(width.toFloat(), height.toFloat())
            .setAdCount(1)
            .build()

        // When the holder returns null, nothing is requested and no callback fires.
        TTAdManagerHolder.get()?.run {
            createAdNative(AdViewFactory.app)?.
            loadExpressDrawFeedAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String?) {
                    errorCode = code
                    errorMsg = message
                    adNoAdCallBack.invoke()
                }

                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    if (ads == null || ads.isEmpty()) {
                        adNoAdCallBack.invoke()
                        return
                    }

                    mTTAd = ads[0]

                    // The listener is bound here so render results are reported even before
                    // loadAD runs; loadAD binds it again when it attaches the view. The render
                    // itself always starts immediately.
                    bindListener(mTTAd!!)

                    mTTAd?.render()
                }

            })
        }
        return this
    }

    private var lazyLoad = false
    /**
     * The preloaded ad is used first, then mTTAd. Its view is detached from any old parent before
     * being added, since a View can have only one parent.
     */
    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        var ad = preload
        if (ad == null)
            ad = mTTAd
        ad?.run {
            bindListener(this)
            container.removeAllViews()
            AdViewUtils.removeFromParent(this.expressAdView)
            container.addView(this.expressAdView)
        } ?: kotlin.run {
            this@TTDrawFeedAd.container = container
            this@TTDrawFeedAd.lazyLoad = lazyLoad
        }
    }
}
