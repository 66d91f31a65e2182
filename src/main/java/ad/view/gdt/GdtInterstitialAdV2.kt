/*
 * Wraps the ad SDK's half-screen express interstitial in the AdViewProxy lifecycle. create either
 * takes over a preloaded ad from GdtInterstitialPreload and makes this object its listener, or
 * builds a new ExpressInterstitialAD and starts loading it. loadAD then shows whichever ad is
 * ready in the container's Activity. If no ad is ready yet, it records lazyLoad so that onAdLoaded
 * shows the ad when loading ends. The listener methods pass SDK events on to the proxy's loaded,
 * show, click, close, no-ad and reward callbacks.
 */
package ad.view.gdt

import ad.AdView
import ad.AdViewFactory
import ad.AdViewProxy
import ad.preload.gdt.GdtInterstitialPreload
import ad.repository.AdConfigManager
import download.utils.AdLogger

import android.app.Activity
import android.view.ViewGroup

import com.qq.e.ads.interstitial3.ExpressInterstitialAD
import com.qq.e.ads.interstitial3.ExpressInterstitialAdListener
import com.qq.e.ads.nativ.express2.VideoOption2
import com.qq.e.comm.util.AdError

class GdtInterstitialAdV2: AdViewProxy(),
        // 广点通半屏插屏广告
        ExpressInterstitialAdListener {

    // 广点通广告
    private lateinit var realAd: ExpressInterstitialAD

    // 广告组件
    private var interstitialAD: ExpressInterstitialAD? = null

    // 预加载广告
    private var preAdView: ExpressInterstitialAD? = null

    // 加载完成后直接展示
    private var lazyLoad = false

    private val TAG: String = GdtInterstitialAdV2::class.java.simpleName

    /**
     * Autoplay always starts muted, while the detail page plays with sound.
     */
    private fun getVideoOption(): VideoOption2 {
        return VideoOption2.Builder()
                .setAutoPlayMuted(true)
                .setDetailPageMuted(false)
                .setAutoPlayPolicy(VideoOption2.AutoPlayPolicy.ALWAYS)
                .build()
    }

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId

        // A non-null fromPreLoad selects the cache path, and no live request is made; null means
        // the ad is requested now.
        val producer = fromPreLoad as GdtInterstitialPreload?
        if (producer != null) {

            // 有预加载广告位
            preAdView = producer.expressAd
            // Routes the preloaded ad's callbacks to this instance.
            producer.setListenerOrNull(this)
            AdConfigManager.instance.logApplyCache(sspName, strategyId, session, level)
        } else {

            // 实时加载广告位
            super.create(posId, sspName, strategyId)

            // 先销毁以前的广告
            interstitialAD?.run {
                closeHalfScreenAD()
                destroy()
            }

            interstitialAD = null

            // 创建广告组件
            interstitialAD = ExpressInterstitialAD(AdViewFactory.app, posId, this)
            interstitialAD?.apply {
                setVideoOption(getVideoOption())
                // Loading is asynchronous; the result arrives later in onAdLoaded or onError.
                loadHalfScreenAD()
            }
        }

        return this

    }

    /**
     * Releases both the live ad and the preloaded ad, and either may be null.
     */
    override fun destroy() {
        super.destroy()

        // 销毁广告
        interstitialAD?.closeHalfScreenAD()
        interstitialAD?.destroy()
        preAdView?.closeHalfScreenAD()
        preAdView?.destroy()
    }

    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        return hasPreLoad(posId, sspName, strategyId, GdtInterstitialPreload::class.java)
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)

        // 展示逻辑
        val activity = container.context as? Activity
        // Showing needs an Activity. Without one, nothing is shown and lazyLoad is left unchanged.
        if (activity == null) {
            AdLogger.tag("GdtInterstitialAD")
                    .log("container.getContext() is not Activity")
            return
        }

        // A preloaded ad takes precedence over a live one.
        if (preAdView != null) {
            // 预加载广告位
            this.container = container
            preAdView?.showHalfScreenAD(activity)
        } else if (::realAd.isInitialized) {
            // 正常广告
            this.container = container
            realAd.showHalfScreenAD(activity)
        } else {
            // 延迟加载
            this.lazyLoad = lazyLoad
        }
    }

    // ########################################################## 广点通监听回调 ##########################################################
    override fun onAdLoaded() {
        // Lazy path: loadAD found nothing to show, so the ad is shown now in the container's
        // Activity.
        if (lazyLoad == true) {
            val activity = container?.context as? Activity
            if (activity == null) {
                AdLogger.tag(TAG)
                        .log("container.getContext() is not Activity")
                return
            }
            interstitialAD?.showHalfScreenAD(activity)
        } else {
            // Otherwise the loaded ad is kept so that a later loadAD can show it.
            interstitialAD?.let { realAd = it }
        }
        this.adLoadedCallBack()
        AdLogger.tag(TAG)
                .log("onAdLoaded")
    }

    override fun onClose() {
        this.adCloseCallBack()
        AdLogger.tag(TAG)
                .log("onClose")
    }

    override fun onError(error: AdError?) {
        // A null error is reported with code -404.
        this.errorCode = error?.errorCode ?: -404
        this.errorMsg = "onVideoError, ${error?.errorMsg}"
        this.adNoAdCallBack()
        AdLogger.tag(TAG)
                .log("onVideoError, code = ${this.errorCode}"
                        + ", msg = ${this.errorMsg}")
    }

    override fun onExpose() {
        this.adShowCallBack()
        AdLogger.tag(TAG)
                .log("onExpose")
    }

    override fun onClick() {
        this.adClickCallBack()
        AdLogger.tag(TAG)
                .log("onClick")
    }

    override fun onShow() {
        AdLogger.tag(TAG)
                .log("onShow")
    }

    override fun onVideoCached() {
        AdLogger.tag(TAG)
                .log("onVideoCached")
    }

    override fun onVideoComplete() {
        this.rewardCallBack() // 视频播放完成，给予奖励
        AdLogger.tag(TAG)
                .log("onVideoComplete")
    }

}
