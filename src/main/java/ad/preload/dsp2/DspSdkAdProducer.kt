/*
 * Preloads one native express ad from the magic SDK for the configured position and stores its
 * rendered view in the preload cache pool. preload records the config and the preapply value, then
 * requestAd asks the SDK for ads. On load, the first item is cast to ADItemFeed, given a listener
 * and rendered. Cache success prepares the feed and fires onLoaded, render success puts a
 * DspPreModel into PreloadAdCachePool, and each failure path sets errorCode/errorMsg, logs through
 * AdConfigManager and calls onLoadFailed. Show and click events go to the DspSdkAd2.DspSdkListener
 * stored in the view's tag.
 */
package ad.preload.dsp2

import ad.data.AdConfig
import ad.preload.BaseAdProducer
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import download.utils.AdViewUtils
import ad.view.dsp2.DspSdkAd2
import android.magic.sdk.ad.ADConfig
import android.magic.sdk.ad.ADGlobal
import android.magic.sdk.ad.ADItemListener
import android.magic.sdk.ad.ADLoadListener
import android.magic.sdk.ad.ADRequest
import android.magic.sdk.adItems.ADItem
import android.magic.sdk.adItems.ADItemFeed
import android.util.Log
import android.view.View
import kotlin.math.roundToInt

/**
 * DSP 预请求生产线
 * 请求广告 -> 广告接口回调 -> 模板渲染成功
 */
class DspSdkAdProducer : BaseAdProducer() {

    /**
     * Holds one rendered ad in the cache pool: the detached view, the feed that produced it, and
     * the render size rounded to Int, so 320.6 by 50.4 is stored as 321 by 50.
     */
    data class DspPreModel(
        val view: View? = null,
        val ad: ADItemFeed? = null,
        val width: Int,
        val height: Int,
    )

    override fun preload(contentObj: AdConfig) {
        super.preload(contentObj)
        /**
         * preapply falls back to 0 when the config does not set it.
         */
        preapply = contentObj.preapply ?: 0
        requestAd()
    }

    /**
     * 请求广告
     */
    private fun requestAd() {
        // The request is built from the position id, an empty second argument and the SDK's global
        // extra.
        val viewHelp = ADRequest(
            adConfig.posid,
            "",
            ADGlobal.getExtra())

        ADConfig.loadNativeExpressAd(
            viewHelp,
            object : ADLoadListener {

                override fun onNativeExpressAdLoad(ads: List<ADItem>) {
                    // An empty result logs a failure with -404 and reports the failure,
                    // like onError below.
                    if (ads.isEmpty()) {
                        Log.d(tag, "请求广告为空 showId：${adConfig.posid}")
                        errorCode = -404
                        errorMsg = "无广告数据"
                        AdConfigManager.instance.logPreFail(errorCode, errorMsg, adConfig.posid, adConfig.adtype)
                        this@DspSdkAdProducer.onLoadFailed()
                        return
                    }
                    Log.d(tag, "DSP模板返回广告${ads.size}条 showId：${adConfig.posid}")
                    // Only the first ad is used. If it is not an ADItemFeed, feed is null and
                    // renderFeed does nothing, so neither onLoaded nor onLoadFailed is called for
                    // this request.
                    val item = ads[0]
                    val feed = item as? ADItemFeed
                    renderFeed(feed)
                    loadCount = 2
                    isLoaded = false
                    // Reports the full count returned, even though only one ad is rendered.
                    AdConfigManager.instance.logPreApplySuccess(
                        ads.size,
                        adConfig.preload,
                        adConfig.posid,
                        adConfig.adtype
                    )
                }

                override fun onError(code: Int, message: String) {
                    errorCode = code
                    errorMsg = message
                    Log.d(tag, "请求广告失败 showId：${adConfig.posid} $errorMsg")
                    AdConfigManager.instance.logPreFail(errorCode, errorMsg, adConfig.posid, adConfig.adtype)
                    this@DspSdkAdProducer.onLoadFailed()
                }
            })
    }

    /**
     * 渲染
     */
    private fun renderFeed(feed: ADItemFeed?) {
        // The listener must be set before render() so that the cache and render callbacks reach
        // it.
        attachListener(feed)
        feed?.render()
    }

    /**
     * 先添加监听
     */
    private fun attachListener(feed: ADItemFeed?) {
        feed?.setAdListener(
            object : ADItemListener {

                override fun onAdCShow(view: View, type: Int) {
                    // The display listener is read from the view's tag when the event happens, so
                    // it can be attached after the view leaves the pool. A missing tag, or one of
                    // another type, makes the event a no-op.
                    val l = view.getTag(selviria.ad.R.id.adview_ad_listener)
                    (l as? DspSdkAd2.DspSdkListener)?.onAdShow(view, type)
                }

                override fun onAdClicked(view: View, type: Int) {
                    // An exception thrown by the display listener's click handling is logged here
                    // and not passed back into the SDK.
                    try {
                        val l = view.getTag(selviria.ad.R.id.adview_ad_listener)
                        (l as? DspSdkAd2.DspSdkListener)?.onAdClicked(view, type)
                    } catch (e: Exception) {
                        Log.e(tag, e.message)
                    }
                }

                override fun onCacheSuccess() {
                    // The feed is prepared before onLoaded is signalled.
                    feed?.prepare()
                    this@DspSdkAdProducer.onLoaded.invoke()
                }

                override fun onCacheFail() {
                    errorCode = -404
                    errorMsg = "缓存失败"
                    Log.d(tag, "缓存失败 showId：${adConfig.posid} ")
                    AdConfigManager.instance.logPreFail(errorCode, errorMsg, adConfig.posid, adConfig.adtype)
                    this@DspSdkAdProducer.onLoadFailed()
                }

                override fun onError(code: Int, message: String) {
                    errorCode = code
                    errorMsg = message
                    Log.d(tag, "失败 showId：${adConfig.posid} $message")
                    AdConfigManager.instance.logPreFail(errorCode, errorMsg, adConfig.posid, adConfig.adtype)
                    this@DspSdkAdProducer.onLoadFailed()
                }

                override fun onRenderSuccess(view: View, width: Float, height: Float) {
                    AdConfigManager.instance.logPreRenderSuccess(
                        adConfig.posid,
                        adConfig.adtype
                    )
                    // Detaching the view lets whoever takes it from the pool add it to a new
                    // parent.
                    AdViewUtils.removeFromParent(view)
                    PreloadAdCachePool.put(
                        adConfig,
                        DspPreModel(
                            view,
                            feed,
                            width.roundToInt(),
                            height.roundToInt()
                        )
                    )
                }

                // The view passed in may be null and is not used; only the code and message are
                // kept.
                override fun onRenderFail(view: View?, msg: String, code: Int) {
                    errorCode = code
                    errorMsg = msg
                    Log.d(tag, "渲染失败 showId：${adConfig.posid} $msg")
                    AdConfigManager.instance.logPreRenderFail(adConfig.posid, errorCode, errorMsg, adConfig.adtype)
                    this@DspSdkAdProducer.onLoadFailed()
                }
            }
        )
    }

}
