/*
 * Loads a reward-video ad for one position through the ad SDK, or takes a ready one from the
 * preload cache, and forwards the SDK's video events to the base-class callbacks. create either
 * adopts a cached ADItemVideo or starts a network load whose item then caches itself. loadAD shows
 * whichever video is ready. If none is ready, it records lazyLoad so the cache-success handler
 * shows the video as soon as it arrives. The listener from setVideoListener serves both the cached
 * and the loaded video, and it reports against the container stored by the proxy call registered
 * in loadAD.
 */
package ad.view.dsp2

import ad.AdView
import ad.BaseAdView
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import ad.repository.AdEventReporter

import android.magic.sdk.ad.ADConfig
import android.magic.sdk.ad.ADLoadListener
import android.magic.sdk.ad.ADParams
import android.magic.sdk.ad.ADType
import android.magic.sdk.ad.ADVideoListener
import android.magic.sdk.ad.dispatch.DispatchParam
import android.magic.sdk.adItems.ADItem
import android.magic.sdk.adItems.ADItemVideo
import android.view.View
import android.view.ViewGroup

import com.android.sdk.loader.AdCaller
import com.android.sdk.loader.ProxyMethodCall

class DspRewardVideoAd2 : BaseAdView() {

    /**
     * Holds a loaded video only between its cache success and its first show; it is cleared after
     * showing so a later loadAD does not show it twice.
     */
    private var rewardVideoAd: ADItemVideo? = null

    /**
     * Video taken from the preload cache in create; when set, loadAD shows it in preference to any
     * network result.
     */
    private var preAdView: ADItemVideo? = null

    /**
     * Set by loadAD when no video is ready yet, so onCacheSuccess shows the video itself once
     * caching finishes.
     */
    private var lazyLoad = false

    override fun create(
        posId: String,
        sspName: String,
        strategyId: Int
    ): AdView {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId

        setOptimizeEnable(false)

        // A cached video ends create here, so neither super.create nor the network request runs on
        // that path.
        if (createFromPreLoad()) {
            AdConfigManager.instance.logApplyCache(
                sspName,
                strategyId,
                session,
                level
            )
            return this
        }

        super.create(posId, sspName, strategyId)

        val adParams =
            ADParams(posId, "", ADType.rewardVideo())
        // Results arrive asynchronously on this listener; create returns before either callback
        // fires.
        ADConfig.loadAd(
            adParams,
            object : ADLoadListener {
                override fun onError(code: Int, message: String) {
                    errorCode = code
                    errorMsg = message
                    adNoAdCallBack()
                }

                override fun onNativeExpressAdLoad(ads: MutableList<out ADItem>) {
                    // Only the first returned item is used; its listener is set before load() so
                    // the cache events reach it.
                    if (ads.isNotEmpty()) {
                        (ads[0] as? ADItemVideo)?.let { adVideo ->
                            setVideoListener(adVideo)
                            adVideo.load()
                        }

                    } else {
                        // An empty list goes down the same no-ad path as an SDK error, with a
                        // local code and message.
                        errorCode = -404
                        errorMsg = "无广告数据"
                        adNoAdCallBack()
                    }
                }
            }
        )
        return this
    }

    override fun hasPreLoad(
        posId: String,
        sspName: String,
        strategyId: Int
    ): Boolean {
        if (!AdConfigManager.instance.isPreload(sspName, strategyId)) {
            return false
        }
        // Uses peek here, while createFromPreLoad uses take on the same pool.
        val model = PreloadAdCachePool.peek(posId)
        return model != null && model is ADItemVideo
    }

    private fun createFromPreLoad(): Boolean {
        if (AdConfigManager.instance.isPreload(sspName, strategyId)) {
            // Only reached when preload is on for this sspName and strategyId; an entry of another
            // type, or none, leads to fillOne instead.
            val model = PreloadAdCachePool.take(posId)
            if (model != null && model is ADItemVideo) {
                preAdView = model
                adState = 2
                setPreload(true)
                setTimeout(false)
                return true
            } else {
                fillOne()
            }
        }
        return false
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        // Script for this sspName and strategyId; its contentObj, if present, configures event
        // reporting once the container is known.
        val result = AdConfigManager.instance.getScript2(sspName, strategyId)
        AdCaller.registerForVideo(
            this,
            object : ProxyMethodCall {
                // The proxy passes the ad view and its container as the first two arguments; the
                // body acts only when the view is this instance and the container is a ViewGroup.
                override fun call(args: Array<Any>?) {
                    val adView = args?.get(0)
                    val container = args?.get(1) as? ViewGroup
                    if (adView === this@DspRewardVideoAd2
                        && container != null
                    ) {
                        result?.let {
                            it.contentObj?.also {
                                AdEventReporter.bind(
                                    getOptConfig(it),
                                    container,
                                    14
                                )
                            }
                        }
                        // Stores the container that the video listener's show, click and close
                        // events report against.
                        this@DspRewardVideoAd2.container = container
                    }
                }
            })
        // Order: preloaded video first, then a network video already cached, otherwise defer; the
        // preloaded video gets its listener here because it was created elsewhere.
        if (preAdView != null) {
            setVideoListener(preAdView)
            preAdView?.show()
        } else if (rewardVideoAd != null) {
            rewardVideoAd?.show()
            // Cleared so the same video is not shown again by a second loadAD.
            rewardVideoAd = null
        } else {
            this.lazyLoad = lazyLoad
        }
    }

    private fun setVideoListener(adVideo: ADItemVideo?) {
        adVideo?.setVideoAdListener(object : ADVideoListener {
            override fun onAdCClose() {
                adCloseCallBack()
                // Close stops reporting for the container stored by the proxy call.
                AdEventReporter.stop(container)
            }

            override fun onAdCShow(view: View, type: Int) {
                AdEventReporter.onShow(container)
                adShowCallBack()
            }

            override fun onAdClicked(view: View, type: Int) {
                adClickCallBack()
                // A click is an interaction; the video plays on, and its close unregisters the container.
                AdEventReporter.onInteract(container)
            }

            // Cache failure is reported as no ad, with a local code and message.
            override fun onCacheFail() {
                errorCode = 404
                errorMsg = "缓存失败"
                adNoAdCallBack()
            }

            override fun onCacheSuccess() {
                // If the item is not valid at this point, neither the loaded nor the no-ad
                // callback fires.
                if (adVideo.isValid()) {
                    rewardVideoAd = adVideo
                    adLoadedCallBack()
                    // When loadAD already ran with nothing ready, the video is shown at once and
                    // dropped from the field.
                    if (lazyLoad) {
                        rewardVideoAd?.show()
                        rewardVideoAd = null
                    }
                }
            }

            override fun onError(code: Int, message: String) {
                errorCode = code
                errorMsg = message
                adNoAdCallBack()
            }

            // A reward fires both the reward and the video-complete callbacks, in that order.
            override fun onReward(adItem: ADItemVideo) {
                rewardCallBack()
                videoCompleteCallBack()
            }

            override fun onDispatch(param: DispatchParam) {
                //ignore
            }
        })
    }


}
