/*
 * Preloads one interstitial ad through the magic SDK and places it in PreloadAdCachePool once it
 * has rendered. preload records the config and preapply value, then requestAd asks ADConfig for an
 * interstitial, attaches an InterstitialAdListener to the first returned item and loads it. The
 * item then goes from cache to render to pool: onCacheSuccess renders a valid item, and
 * onRenderSuccess, if the item reports itself rendered, fires onLoaded, updates loadCount and
 * isLoaded, logs the success and caches the item. The request error, empty result, item error and
 * cache failure paths each set errorCode and errorMsg, log through AdConfigManager.logPreFail and
 * call onLoadFailed.
 */
package ad.preload.dsp2

import ad.AdViewFactory
import ad.data.AdConfig
import ad.preload.BaseAdProducer
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import android.magic.sdk.ad.ADConfig
import android.magic.sdk.ad.AdLoadListener
import android.magic.sdk.ad.AdRequest
import android.magic.sdk.ad.AdType
import android.magic.sdk.ad.InterstitialAdListener
import android.magic.sdk.ad.dispatch.DispatchParam
import android.magic.sdk.adItems.ADItem
import android.magic.sdk.adItems.ADItemInterstitial
import android.util.Log
import android.view.View

class DspExpressProducer : BaseAdProducer() {

    /**
     * 记录配置并发起预加载请求
     */
    override fun preload(contentObj: AdConfig) {
        // The base preload runs first. adConfig is then assigned here, so requestAd reads posid
        // and adtype from this contentObj.
        super.preload(contentObj)

        adConfig = contentObj
        // A null preapply in the config is passed on as 0.
        setPreapply(contentObj.preapply?:0)

        // Must come after the adConfig assignment above, because requestAd builds its request from
        // adConfig.posid.
        requestAd()
    }

    /**
     *  请求广告
     */
    private fun requestAd(){

        // The request is built from the app context held by AdViewFactory, the slot's posid and
        // the interstitial type. The outcome comes back only through the listener below.
        val sdkAd: AdRequest = AdRequest(AdViewFactory.app, adConfig.posid, AdType.interstitial())
        ADConfig.loadAd(sdkAd,object : AdLoadListener {
            // This is a request-level failure. The SDK's own code and message are stored
            // unchanged, so logPreFail and any reader of errorCode see the real cause.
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
                // An empty list is not an SDK error, so a local code of -404 with its own message
                // is recorded before the failure is reported.
                if(list.isEmpty()){
                    errorCode = -404
                    errorMsg = "无广告数据"
                    Log.d(tag,"请求广告失败 showId："+ adConfig.posid +" "+errorMsg)
                    AdConfigManager.logPreFail(
                        errorCode,
                        errorMsg,
                        adConfig.posid,
                        adConfig.adtype)
                    onLoadFailed()
                    return
                }
                // Only the first item is used. If it is not an ADItemInterstitial, the cast yields
                // null and no listener is set. The ?. call below then skips load(), and nothing in
                // this method reports a failure.
                val adItem = list[0] as? ADItemInterstitial
                if(adItem != null)
                {
                    adItem.setAdListener(object :InterstitialAdListener{
                        override fun onRenderSuccess(view: View, width: Float, height: Float) {
                            // A render callback alone is not enough: the item must also report
                            // isRendered(). Otherwise this callback does nothing, and neither
                            // success nor failure is signalled.
                            if(adItem.isRendered())
                            {
                                onLoaded.invoke()
                                // These inherited fields get the same values in the feed and video
                                // producers when they record a successful preload.
                                loadCount = 2
                                isLoaded = false
                                // The success is logged with a count of 1 because exactly one item
                                // is kept.
                                AdConfigManager.logPreApplySuccess(
                                    1,
                                    adConfig.preload,
                                    adConfig.posid,
                                    adConfig.adtype)

                                // The pool holds the interstitial item itself under this config,
                                // not a wrapper around it.
                                PreloadAdCachePool.put(adConfig,adItem)
                            }
                        }

                        override fun onRenderFail(adView: View?, message: String, code: Int) {
                            super.onRenderFail(adView, message, code)
                            // A render failure goes to the base class's onAdLoadError with the SDK
                            // code and message, rather than through logPreFail and onLoadFailed as
                            // the other failures do.
                            onAdLoadError(code, message)
                        }

                        // The click, close and show callbacks only call the interface defaults, so
                        // nothing is forwarded during preload.
                        override fun onAdClicked(view: View, type: Int) {
                            super.onAdClicked(view, type)
                        }

                        override fun onAdCClose() {
                            super.onAdCClose()
                        }

                        override fun onAdCShow(view: View, type: Int) {
                            super.onAdCShow(view, type)
                        }

                        override fun onCacheSuccess() {
                            // Only a valid item is rendered. An invalid one goes straight to
                            // onLoadFailed without setting errorCode or errorMsg or logging, so
                            // those keep whatever values they last held.
                            if(adItem.isValid())
                            {
                                adItem.render()
                            }
                            else
                            {
                                onLoadFailed()
                            }
                        }

                        // An error on the item itself is handled exactly like a request-level
                        // error.
                        override fun onError(adErrorCode: Int, message: String) {
                            errorCode = adErrorCode
                            errorMsg  = message
                            Log.d(tag,"请求广告失败 showId："+ adConfig.posid +" "+errorMsg)

                            AdConfigManager.logPreFail(
                                errorCode,
                                errorMsg,
                                adConfig.posid,
                                adConfig.adtype)
                            onLoadFailed()
                        }

                        override fun onCacheFail() {
                            // -404 is shared with the empty-result case, so errorMsg is what
                            // distinguishes a cache failure.
                            errorCode = -404
                            errorMsg = "缓存失败"
                            Log.d(tag,"缓存Dsp插屏广告失败 showId："+ adConfig.posid +" "+errorMsg)
                            AdConfigManager.logPreFail(
                                errorCode,
                                errorMsg,
                                adConfig.posid,
                                adConfig.adtype)
                            onLoadFailed()
                        }

                        // Dispatch events are ignored during preload.
                        override fun onDispatch(param: DispatchParam) {

                        }
                    })
                }
                adItem?.load()
            }
        })
    }
}
