/*
 * Preloads a GDT unified banner for the configured position, with the producer itself acting as
 * the SDK listener. preload builds the UnifiedBannerView on the current activity and starts the
 * load. onADReceive logs success and puts the producer itself into PreloadAdCachePool, while
 * onNoAD records the error and calls onLoadFailed. Exposure, click, close and overlay callbacks
 * are relayed to the listener given to bindListener, and are dropped while none is bound.
 */
package ad.preload.gdt

import ad.data.AdConfig
import ad.preload.BaseAdProducer
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import download.utils.AdLogger
import com.zm.common.BaseActivity
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.comm.util.AdError
import java.util.Locale

class GdtBannerProducer : BaseAdProducer(), UnifiedBannerADListener {

    var bannerView: UnifiedBannerView? = null

    private var listener: UnifiedBannerADListener? = null

    fun bindListener(listener: UnifiedBannerADListener) {
        this.listener = listener
    }

    override fun preload(contentObj: AdConfig) {
        super.preload(contentObj)
        // adConfig is set here before loading starts, because the callbacks read posid, preload
        // and adtype from it.
        adConfig = contentObj
        bannerView = UnifiedBannerView(
            BaseActivity.currentActivity(),
            contentObj.posid,
            this@GdtBannerProducer)
        bannerView?.setRefresh(0)
        bannerView?.loadAD()
    }


    /**
     * 广告曝光时回调
     */
    override fun onADExposure() {
        listener?.onADExposure()
    }

    /**
     * 广告点击时候回调
     */
    override fun onADClicked() {
        listener?.onADClicked()
    }

    /**
     * 广告关闭回调
     */
    override fun onADClosed() {
        listener?.onADClosed()
    }

    /**
     * banner广告成功返回时回调
     */
    override fun onADReceive() {
        loadCount = 2
        isLoaded = false
        AdConfigManager.instance.logPreApplySuccess(
            1,
            adConfig.preload,
            adConfig.posid,
            adConfig.adtype)
        if (bannerView != null) {
            // The producer is cached rather than the view, so the taker gets bannerView and can
            // bind its own listener.
            PreloadAdCachePool.put(adConfig, this)

            AdLogger.tag(tag).log(
                "onADReceive , posid = " + adConfig.posid
                        + " , preload = " + adConfig.preload
                        + " , preapply = " + adConfig.preapply
            )
        }
    }

    /**
     * 点击顶层全屏广告回调
     */
    override fun onADOpenOverlay() {
        listener?.onADOpenOverlay()
    }

    /**
     * 关闭顶部全屏广告回调
     */
    override fun onADCloseOverlay() {
        listener?.onADCloseOverlay()
    }

    /**
     * 用户从应用中点击广告跳出时回调
     */
    override fun onADLeftApplication() {
        listener?.onADLeftApplication()
    }

    override fun onNoAD(p0: AdError?) {
        // A null AdError leaves both fields null, and the format below then prints "null" for
        // each.
        super.errorCode = p0?.errorCode
        super.errorMsg = p0?.errorMsg
        AdConfigManager.instance.logPreFail(errorCode, errorMsg, adConfig.posid, adConfig.adtype)
        this@GdtBannerProducer.onLoadFailed()
        val message = String.format(
            Locale.getDefault(),
            "onNoAD, error code: %d, error msg: %s",
            errorCode, errorMsg)
        AdLogger.tag(tag).log(message)
    }
}
