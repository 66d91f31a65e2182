/*
 * Preloads one feed ad through the magic SDK and, once it has rendered, caches its view and size
 * in PreloadAdCachePool. preload sets the preapply value and calls requestFeed, which asks
 * ADConfig for a feed ad. The first item is cast to ADItemFeed, given a FeedAdListener by
 * bindListeners, and then loaded by showFeed. The success log and the loadCount and isLoaded
 * updates happen as soon as the list arrives, before the item's cache and render callbacks run.
 * Click and show events on the rendered view are forwarded to any DspSdkAd2.DspSdkListener stored
 * in the view's adview_ad_listener tag.
 */
package ad.preload.dsp2

import ad.AdViewFactory
import ad.data.AdConfig
import ad.preload.BaseAdProducer
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import download.utils.AdViewUtils
import ad.view.dsp2.DspSdkAd2
import android.magic.sdk.ad.ADConfig
import android.magic.sdk.ad.AdLoadListener
import android.magic.sdk.ad.AdRequest
import android.magic.sdk.ad.AdType
import android.magic.sdk.ad.FeedAdListener
import android.magic.sdk.ad.dispatch.DispatchParam
import android.magic.sdk.adItems.ADItem
import android.magic.sdk.adItems.ADItemFeed
import android.util.Log
import android.view.View
import selviria.ad.R
import kotlin.math.roundToInt

/**
 * Preloads a feed ad. Loading leads to onCacheSuccess, which calls render(). The pool receives a
 * DspSdkAdProducer.DspPreModel only in onRenderSuccess, with the rendered view and its size.
 */
class DspFeedProducer : BaseAdProducer() {

    /**
     * Holds an optional view and feed item together with integer width and height. view and ad
     * default to null, while width and height must always be given.
     */
    data class DspSdkPreModel(
        val view: View? = null,
        val ad: ADItemFeed?= null,
        val width:Int,
        val height:Int
    )

    /**
     * 发起预加载请求
     */
    override fun preload(contentObj: AdConfig) {
        /**
         * Unlike the interstitial and video producers, adConfig is not assigned here, so
         * requestFeed uses whatever adConfig the base class holds after this call.
         */
        super.preload(contentObj)

        /**
         * A null preapply in the config becomes 0.
         */
        setPreapply(contentObj.preapply?:0)

        requestFeed()
    }

    /**
     *  请求广告
     */
    private fun requestFeed(){

        // The same request shape as the other producers, but with the feed ad type.
        val sdkAd: AdRequest = AdRequest(AdViewFactory.app, adConfig.posid, AdType.feed())
        ADConfig.loadAd(sdkAd,object : AdLoadListener {
            // The SDK's request error code and message are stored unchanged before logging and
            // failing.
            override fun onError(adCode: Int, message: String) {
                errorCode =adCode
                errorMsg = message
                Log.d(tag,"请求广告失败 showId："+ adConfig.posid +" "+errorMsg)

                AdConfigManager.logPreFail(
                    errorCode,
                    errorMsg,
                    adConfig.posid,
                    adConfig.adtype)
                onLoadFailed()
            }

            override fun onNativeExpressAdLoad(list: List<ADItem>) {
                // An empty result is recorded as -404 with its own message before the failure is
                // reported.
                if(list.isEmpty()){
                    Log.d(tag,"请求广告为空 showId："+ adConfig.posid)
                    errorCode = -404
                    errorMsg = "无广告数据"

                    AdConfigManager.logPreFail(
                        errorCode,
                        errorMsg,
                        adConfig.posid,
                        adConfig.adtype)
                    onLoadFailed()

                    return
                }
                Log.d(tag,"DSP模板返回广告"+list.size+"条 showId："+ adConfig.posid)
                // Only the first item is used. If it is not an ADItemFeed, feed is null, showFeed
                // binds and loads nothing, and the success bookkeeping below still runs.
                val ad = list[0]
                val feed = ad as? ADItemFeed
                showFeed(feed)

                // These inherited fields are updated here, when the list arrives, not after
                // caching or rendering.
                loadCount = 2
                isLoaded = false
                // The logged count is the full list size. For example, if the SDK returns 3 items,
                // the log says 3 even though only the first is loaded.
                AdConfigManager.logPreApplySuccess(
                    list.size,
                    adConfig.preload,
                    adConfig.posid,
                    adConfig.adtype)
            }
        })
    }

    /**
     * 绑定监听并加载广告
     */
    private fun showFeed(item: ADItemFeed?){
        // Listeners are attached before load() so that the cache, render and error callbacks that
        // load triggers reach them.
        bindListeners(item)

        item?.load()
    }

    /**
     *  绑定监听
     */
    private fun bindListeners(item: ADItemFeed?){
        // With a null item, no listener is attached.
        item?.setAdListener(object : FeedAdListener {
            override fun onAdClicked(view: View, type: Int) {
                // The tag lookup and forwarding are wrapped so that an exception is only logged.
                // The show callback below has no such guard.
                try {

                    // The listener travels as a view tag under R.id.adview_ad_listener. A tag of
                    // any other type is ignored.
                    val listener = view.getTag(R.id.adview_ad_listener)
                    if (listener is DspSdkAd2.DspSdkListener) {
                        listener.onAdClicked(view, type)
                    }
                }catch (e:Exception){
                    Log.e(tag,e.message)
                }
            }

            override fun onAdCClose() {
                super.onAdCClose()
            }

            override fun onDispatch(param: DispatchParam) {
                super.onDispatch(param)
            }

            override fun onAdCShow(view: View, type: Int) {
                val listener = view.getTag(R.id.adview_ad_listener)
                if (listener is DspSdkAd2.DspSdkListener) {
                    listener.onAdShow(view, type)
                }
            }

            override fun onCacheSuccess() {
                // item is non-null here because setAdListener was reached through ?. render() is
                // called without an isValid check. onLoaded fires right after that call, before
                // onRenderSuccess puts the model into the pool.
                item.render()
                onLoaded.invoke()
            }

            override fun onCacheFail() {
                // Cache failures reuse -404 and differ from the empty-result case only by
                // errorMsg.
                errorCode = -404
                errorMsg = "缓存失败"
                Log.d(tag,"缓存失败 showId："+ adConfig.posid +" ")
                AdConfigManager.logPreFail(
                    errorCode,
                    errorMsg,
                    adConfig.posid,
                    adConfig.adtype)
                onLoadFailed()
            }

            // Item errors are stored and logged like request errors.
            override fun onError(adErrorCode: Int, message: String) {
                errorCode = adErrorCode
                errorMsg  = message

                Log.d(tag,"失败 showId："+ adConfig.posid +" "+message)

                AdConfigManager.logPreFail(
                    errorCode,
                    errorMsg,
                    adConfig.posid,
                    adConfig.adtype)
                onLoadFailed()
            }

            override fun onRenderFail(view: View?, msg: String, adCode: Int) {
                errorCode = adCode
                errorMsg  = msg

                Log.d(tag,"渲染失败 showId："+ adConfig.posid +" "+msg)

                // Render failures use logPreRenderFail, whose argument order puts posid before the
                // code and message.
                AdConfigManager.logPreRenderFail(
                    adConfig.posid,
                    errorCode,
                    errorMsg,
                    adConfig.adtype)

                onLoadFailed()
            }

            override fun onRenderSuccess(view: View, w:Float,h:Float) {

                //成功渲染统计
                AdConfigManager.logPreRenderSuccess(
                    adConfig.posid,
                    adConfig.adtype)

                // The view is passed to AdViewUtils.removeFromParent before it is wrapped and
                // cached.
                AdViewUtils.removeFromParent(view)
                // The float sizes are rounded to the nearest Int, with ties rounding up. For
                // example, 320.5f gives 321 and 180.4f gives 180.
                val pre = DspSdkAdProducer.DspPreModel(view,item, w.roundToInt(),h.roundToInt())
                // The entry is keyed by adConfig, so the pool returns it for this slot's config.
                PreloadAdCachePool.put(adConfig,pre)
            }
        })
    }
}
