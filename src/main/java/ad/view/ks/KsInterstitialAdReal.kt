/*
 * Adapts the SDK's KsInterstitialAd to the AdViewProxy lifecycle. create either takes a cached ad
 * from the preload store or asks the load manager for one, and loadAD later shows whichever ad is
 * ready. Two fields carry the ad between these calls: preAdView holds a cached ad and
 * interstitialAd holds one loaded live. lazyLoad records that loadAD ran before the live load
 * finished, so the load callback shows the ad itself. setListener forwards the SDK's click, show,
 * close and video error events to the inherited callbacks. destroy reads each ad's declared field
 * d by reflection and dismisses it when it is a Dialog.
 */
package ad.view.ks

import ad.AdView
import ad.AdViewProxy
import download.utils.AdLogger

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup

import com.zm.common.BaseActivity
import com.kwad.sdk.api.KsInterstitialAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsVideoPlayConfig

class KsInterstitialAdReal : AdViewProxy() {

    /**
     * Set in loadAD only when the container's context is an Activity. While it is null, doShow
     * falls back to BaseActivity.currentActivity().
     */
    private var activity: Activity? = null
    private var interstitialAd: KsInterstitialAd? = null
    /**
     * Non-null only when create found a cached ad through getFromPreLoad. It then takes priority
     * over a live load in loadAD.
     */
    private var preAdView: KsInterstitialAd? = null

    /**
     * Set by loadAD when no ad is ready yet. onInterstitialAdLoad checks it so that a late ad is
     * shown as soon as it arrives, without another loadAD call.
     */
    private var lazyLoad: Boolean = false

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        // The cached path skips super.create and the network request, so only mustRunFun and
        // reportCache run for it.
        preAdView = getFromPreLoad() as KsInterstitialAd?
        if (preAdView != null) {
            mustRunFun()
            reportCache()
        } else {
            super.create(posId, sspName, strategyId)
            // posId must parse as a number: "123" works, but "abc" makes toLong throw
            // NumberFormatException.
            val scene = KsScene.Builder(posId.toLong())
                    .build()
            // The load manager is nullable. If it is null, no request is made and neither the
            // loaded nor the no-ad callback fires.
            KSAdManagerHolder.getLoadManager()?.loadInterstitialAd(
                    scene,
                    object : KsLoadManager.InterstitialAdListener {
                        override fun onError(errorCode: Int, msg: String?) {
                            this@KsInterstitialAdReal.errorCode = errorCode
                            errorMsg = msg
                            adNoAdCallBack.invoke()
                        }

                        override fun onRequestResult(resultCode: Int) {}

                        override fun onInterstitialAdLoad(ads: MutableList<KsInterstitialAd>?) {
                            // A successful load that returns a null or empty list counts as no
                            // fill and is reported with code -404.
                            if (ads == null || ads.isEmpty()) {
                                errorCode = -404
                                errorMsg = "广告数据为空"
                                adNoAdCallBack.invoke()
                                return
                            }
                            // Only the first ad is kept. Its listener is attached before any show,
                            // so its show and click events are reported.
                            adLoadedCallBack.invoke()
                            interstitialAd = ads[0]
                            setListener(interstitialAd)
                            if (lazyLoad) {
                                doShow(interstitialAd)
                            }
                        }
                    })
        }
        return this
    }

    /**
     * For each ad present, reads field d by reflection and dismisses it if it is a Dialog.
     * runCatching absorbs a missing field or an access failure, so the other ad is still handled.
     */
    override fun destroy() {
        super.destroy()
        preAdView?.apply {
            runCatching {
                val clazz = javaClass
                val field = clazz.getDeclaredField("d")
                field.isAccessible = true
                val d = field.get(this)
                AdLogger.tag("KsInterstitialAdReal").log("预加载的广告destroy d = $d")
                if (d is Dialog) {
                    d.dismiss()
                }
            }
        }
        interstitialAd?.apply {
            runCatching {
                val clazz = javaClass
                val field = clazz.getDeclaredField("d")
                field.isAccessible = true
                val d = field.get(this)
                AdLogger.tag("KsInterstitialAdReal").log("实时加载的广告destroy d = $d")
                if (d is Dialog) {
                    d.dismiss()
                }
            }
        }
    }

    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        // Checks the preload store for a KsInterstitialAd entry under these three keys.
        return super.hasPreLoad(posId, sspName, strategyId, KsInterstitialAd::class.java)
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        activity = (container.context as? Activity)
        // A cached ad gets its listener here because create attached none on that path. A live ad
        // already got its listener in onInterstitialAdLoad.
        if (preAdView != null) {
            setListener(preAdView)
            doShow(preAdView)
        } else if (interstitialAd != null) {
            doShow(interstitialAd)
        } else {
            // Nothing is ready yet, so showing is deferred to onInterstitialAdLoad.
            this.lazyLoad = true
        }
    }

    private fun setListener(interstitialAd: KsInterstitialAd?) {
        interstitialAd?.apply {
            // Each SDK event maps to at most one inherited callback. Skip, play start, play end
            // and page dismiss are only logged.
            setAdInteractionListener(object : KsInterstitialAd.AdInteractionListener {
                override fun onAdClicked() {
                    adClickCallBack.invoke()
                    AdLogger.tag("KsInterstitialAdReal").log("onAdClicked")
                }

                override fun onAdShow() {
                    adShowCallBack.invoke()
                    AdLogger.tag("KsInterstitialAdReal").log("onAdShow")
                }

                override fun onAdClosed() {
                    AdLogger.tag("KsInterstitialAdReal").log("onAdClosed")
                    adCloseCallBack.invoke()
                }

                // The SDK reports one close as onAdClosed and then onPageDismiss; the close
                // callback runs on the first.
                override fun onPageDismiss() {
                    AdLogger.tag("KsInterstitialAdReal").log("onPageDismiss")
                }

                override fun onSkippedAd() {
                    AdLogger.tag("KsInterstitialAdReal").log("onSkippedAd")
                }

                override fun onVideoPlayEnd() {
                    AdLogger.tag("KsInterstitialAdReal").log("onVideoPlayEnd")
                }

                // A playback error goes through the no-ad callback, and the extra code is stored
                // as the message text; for example, extraCode 3 becomes "3".
                override fun onVideoPlayError(errorCode: Int, extraCode: Int) {
                    this@KsInterstitialAdReal.errorCode = errorCode
                    errorMsg = "$extraCode"
                    adNoAdCallBack.invoke()
                    AdLogger.tag("KsInterstitialAdReal").log("onVideoPlayError")
                }

                override fun onVideoPlayStart() {
                    AdLogger.tag("KsInterstitialAdReal").log("onVideoPlayStart")
                }
            })


        }
    }

    /**
     * Returns true once an Activity is found, even when interstitialAd is null and nothing is
     * shown. It returns false only when no Activity is available, and the callers here ignore the
     * result.
     */
    private fun doShow(interstitialAd: KsInterstitialAd?): Boolean {
        val activity = activity ?: BaseActivity.currentActivity()
        activity?.apply {
            val config = KsVideoPlayConfig.Builder()
                    .build()
            interstitialAd?.showInterstitialAd(this, config)
            return true
        }
        return false
    }
}
