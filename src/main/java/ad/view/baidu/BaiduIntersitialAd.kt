/*
 * Shows a Baidu native feed ad as an interstitial inside a custom dialog. create either takes a
 * still-available ad from the preload cache, when preloading applies, or starts a network load
 * with this object as listener. onNativeLoad either stores the first response or, if loadAD has
 * already asked for display, shows it at once. loadAD tries the preloaded response first and then
 * the loaded one, and shows it only while the SDK reports it available; otherwise it sets lazyLoad
 * so the next successful load is shown. At most one dialog is held; it is cancelled before a new
 * one is shown and on destroy.
 */
package ad.view.baidu

import ad.AdView
import ad.AdViewFactory
import ad.BaseAdView
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import download.utils.AdLogger
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.zm.common.BaseActivity
import com.baidu.mobad.feeds.BaiduNativeManager
import com.baidu.mobad.feeds.NativeErrorCode
import com.baidu.mobad.feeds.NativeResponse

/**
 * 百度插屏广告
 * @ClassName BaiduIntersitialAd
 */
class BaiduIntersitialAd : BaseAdView(), BaiduNativeManager.NativeLoadListener {

    private val TAG = BaiduIntersitialAd::class.java.simpleName

    /**
     * Response from a network load, stored only when lazyLoad was false at load time, and shown by
     * a later loadAD.
     */
    private var bdNativeAd: NativeResponse? = null
    /**
     * Set by loadAD when nothing showable was found, so that onNativeLoad shows the response
     * immediately instead of storing it.
     */
    private var lazyLoad = false

    /**
     * Response taken from the preload cache; loadAD prefers it over bdNativeAd, and clears it when
     * it is no longer available.
     */
    private var preNativeAd: NativeResponse? = null

    /**
     * 自定义dialog弹出插屏广告
     */
    private var dialog: BaiduInterstitialDialog? = null
    /**
     * Resolved in loadAD; showAd returns early while it is null or finishing.
     */
    private var activity: Activity? = null


    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        optimizeEnable = false
        // With a usable preloaded ad, both super.create and the network load are skipped.
        if (createFromPreLoad()) {
            mustRunFun()
            AdConfigManager.logApplyCache(sspName, strategyId, session, level)
            return this
        }
        super.create(posId, sspName, strategyId)
        val manager = BaiduNativeManager(AdViewFactory.app, posId)
        // Results come back through this object's NativeLoadListener methods: onNativeLoad on
        // success, onLoadFail on failure.
        manager.loadFeedAd(null, this)
        return this
    }

    override fun destroy() {
        super.destroy()
        if (dialog != null) {
            dialog!!.cancel()
            dialog = null
        }
    }

    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        var result = false
        if (AdConfigManager.isPreload(sspName, strategyId)) {
            // Uses peek where createFromPreLoad uses take; the result is true only when preloading
            // applies and the cached entry is a NativeResponse.
            val preloadAd = PreloadAdCachePool.peek(posId)
            result = preloadAd != null && preloadAd is NativeResponse
        }
        return result
    }

    /**
     * Returns true only when preloading applies, the cache yields a NativeResponse and the SDK
     * still reports it available. Every other preload-enabled case calls fillOne and returns
     * false, so create falls back to a network load.
     */
    private fun createFromPreLoad(): Boolean {
        var result = false
        if (AdConfigManager.isPreload(sspName, strategyId)) {
            val preloadAd = PreloadAdCachePool.take(posId)
            if (preloadAd != null && preloadAd is NativeResponse) {
                result =
                    preloadAd.isAdAvailable(AdViewFactory.app)
                if (result) {
                    preNativeAd = preloadAd
                    adState = 2
                    isPreload = true
                    isTimeout = false
                } else {
                    fillOne()
                }
            } else {
                fillOne()
            }
        }
        return result
    }

    override fun loadAD(parent: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(parent, lazyLoad)
        // Uses the parent's context when it is an Activity, else BaseActivity's current one; with
        // neither, nothing is shown and lazyLoad is left unchanged.
        var context = parent.context as? Activity
        if (context == null) {
            context = BaseActivity.currentActivity()
        }
        if (context == null) {
            AdLogger.tag("BaiduIntersitialAd").log("no Activity attach")
            return
        }
        activity = context
        var ad = preNativeAd
        if (ad == null) {
            ad = bdNativeAd
        }
        // Example: an expired preloaded response skips showAd; lazyLoad becomes true, preNativeAd
        // is cleared and a new load starts, and its onNativeLoad calls showAd.
        if (ad != null && ad.isAdAvailable(AdViewFactory.app)) {
            showAd(ad)
        } else {
            this.lazyLoad = true
            // Without a preloaded ad, no new load starts here; lazyLoad makes the load begun in
            // create show its result.
            if (preNativeAd != null) {
                preNativeAd = null
                BaiduNativeManager(AdViewFactory.app, posId).loadFeedAd(null, this)
            }
        }
    }

    /**
     * 展示自定义dialog弹出插屏广告
     */
    private fun showAd(ad: NativeResponse) {
        // Cancels an earlier dialog so that only one is ever held.
        if (dialog != null) {
            dialog!!.cancel()
            dialog = null
        }
        if (activity == null || activity?.isFinishing == true)
            return
        val d = BaiduInterstitialDialog(
            activity!!,
            ad,
            object : BaiduInterstitialDialog.DialogCallback {

                // The dialog's content view becomes this ad's container before the show callback
                // runs.
                override fun onShow(view: ViewGroup) {
                    this@BaiduIntersitialAd.container = view
                    AdLogger.tag("BaiduInterstitialDialog")
                        .log("main = ${Looper.getMainLooper() == Looper.myLooper()}")
                    adShowCallBack.invoke()
                }

                override fun onClose() {
                    adCloseCallBack.invoke()
                }

                override fun onClick(view: View) {
                    adClickCallBack.invoke()
                }
            })
        d.show()
        dialog = d
    }

    override fun onNativeLoad(ads: MutableList<NativeResponse>?) {
        AdLogger.tag(TAG).log("onNativeLoad")
        // A null or empty list does nothing; no callback fires.
        if (!ads.isNullOrEmpty()) {
            isTimeout = false
            val ad = ads[0]
            // A response without a main image is reported as no-ad with code -404, because the
            // dialog is built around one large image.
            if (ad.imageUrl.isNullOrEmpty()) {
                errorCode = -404
                errorMsg = "广告格式不正确 , 请勿申请无图或者多图的样式"
                adNoAdCallBack.invoke()
            } else {
                // The loaded callback fires before the ad is either shown or stored.
                adLoadedCallBack.invoke()
                if (lazyLoad) {
                    showAd(ad)
                } else {
                    bdNativeAd = ad
                }
            }
        }
    }

    override fun onNativeFail(error: NativeErrorCode?) {
        AdLogger.tag(TAG).log("onNativeFail")
    }

    override fun onLoadFail(msg: String?, code: String?) {
        AdLogger.tag(TAG).log("onLoadFail")
        // The SDK gives the code as a string; it is parsed to an integer here.
        errorCode = code?.toInt()
        errorMsg = msg
        adNoAdCallBack.invoke()
    }

    override fun onLpClosed() {
        AdLogger.tag(TAG).log("onLpClosed")
    }

    override fun onVideoDownloadSuccess() {
        AdLogger.tag(TAG).log("onVideoDownloadSuccess")
    }

    override fun onVideoDownloadFailed() {
        AdLogger.tag(TAG).log("onVideoDownloadFailed")
    }
}
