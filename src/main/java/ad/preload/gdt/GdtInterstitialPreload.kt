package ad.preload.gdt

import ad.AdViewFactory
import ad.data.AdConfig
import ad.preload.BaseAdProducer
import com.qq.e.ads.interstitial3.ExpressInterstitialAD
import com.qq.e.ads.interstitial3.ExpressInterstitialAdListener
import com.qq.e.comm.util.AdError

/**
 * 广点通半屏插屏广告 --- 预请求生产线: once its ad has loaded the producer itself goes into the pool,
 * and the view that takes it receives the ad's events through setListenerOrNull.
 */
class GdtInterstitialPreload : BaseAdProducer(), ExpressInterstitialAdListener {

    var expressAd: ExpressInterstitialAD? = null

    /** Null until a view takes this ad; events before that are the preload's own. */
    private var listener: ExpressInterstitialAdListener? = null

    fun setListenerOrNull(listener: ExpressInterstitialAdListener?) {
        this.listener = listener
    }

    override fun preload(config: AdConfig) {
        super.preload(config)
        expressAd = ExpressInterstitialAD(AdViewFactory.app, config.posid, this)
        expressAd?.loadHalfScreenAD()
    }

    override fun onAdLoaded() {
        onAdLoaded(this)
    }

    override fun onError(error: AdError?) {
        val l = listener
        if (l != null) l.onError(error) else onAdLoadError(error?.errorCode ?: -404, error?.errorMsg)
    }

    override fun onVideoCached() {
        listener?.onVideoCached()
    }

    override fun onShow() {
        listener?.onShow()
    }

    override fun onExpose() {
        listener?.onExpose()
    }

    override fun onClick() {
        listener?.onClick()
    }

    override fun onVideoComplete() {
        listener?.onVideoComplete()
    }

    override fun onClose() {
        listener?.onClose()
    }
}
