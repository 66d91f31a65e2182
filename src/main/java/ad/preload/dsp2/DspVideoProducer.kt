/*
 * Preloads one rewarded video ad through the magic SDK and caches the video item in
 * PreloadAdCachePool once the SDK reports it cached and valid. preload assigns adConfig and the
 * preapply value, then requestAd asks ADConfig for a reward video. If the first item is an
 * ADItemVideo, it gets a RewardVideoListener and is loaded. There is no render step:
 * onCacheSuccess itself fires onLoaded, updates loadCount and isLoaded, logs success and stores
 * the item. Request errors, empty results, item errors and cache failures record errorCode and
 * errorMsg, log through logPreFail and call onLoadFailed.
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
import android.magic.sdk.ad.RewardVideoListener
import android.magic.sdk.ad.dispatch.DispatchParam
import android.magic.sdk.adItems.ADItem
import android.magic.sdk.adItems.ADItemVideo
import android.util.Log
import android.view.View

class DspVideoProducer : BaseAdProducer() {

    /**
     * 记录配置并发起预加载请求
     */
    override fun preload(contentObj: AdConfig) {
        // The base preload runs before adConfig is assigned from contentObj below.
        super.preload(contentObj)

        adConfig = contentObj
        // A null preapply in the config is passed as 0.
        setPreapply(contentObj.preapply?:0)

        // Must follow the adConfig assignment, because the request is built from adConfig.posid.
        requestAd()
    }

    /**
     *  请求广告
     */
    private fun requestAd(){

        // The request asks for the reward video type.
        val sdkAd: AdRequest = AdRequest(AdViewFactory.app, adConfig.posid, AdType.rewardVideo())
        ADConfig.loadAd(sdkAd,object : AdLoadListener {
            // The SDK's request error code and message are kept unchanged for logging and for
            // readers of errorCode.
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

                // Only the first item is used. If it is not an ADItemVideo, no listener is set,
                // the ?. call below skips load(), and no failure is reported here.
                val adItem = list[0] as? ADItemVideo
                if(adItem != null)
                {
                    adItem.setAdListener(object :RewardVideoListener{
                        // The click, close, show and reward callbacks only call the interface
                        // defaults during preload.
                        override fun onAdClicked(view: View, type: Int) {
                            super.onAdClicked(view, type)
                        }

                        override fun onAdCClose() {
                            super.onAdCClose()
                        }

                        override fun onAdCShow(view: View, type: Int) {
                            super.onAdCShow(view, type)
                        }

                        override fun onReward(adItem: ADItemVideo) {
                            super.onReward(adItem)
                        }

                        override fun onCacheSuccess() {
                            // Validity is checked at cache time because this path has no render
                            // step. An invalid item calls onLoadFailed without updating errorCode
                            // or errorMsg and without logging.
                            if(adItem.isValid())
                            {
                                // onLoaded fires before the counters are set and before the item
                                // is put into the pool.
                                onLoaded.invoke()
                                loadCount = 2
                                isLoaded = false

                                // The success is logged with a count of 1 because exactly one
                                // video item is kept.
                                AdConfigManager.logPreApplySuccess(
                                    1,
                                    adConfig.preload,
                                    adConfig.posid,
                                    adConfig.adtype)

                                // The pool stores the ADItemVideo itself under this config.
                                PreloadAdCachePool.put(adConfig,adItem)
                            }
                            else
                            {
                                onLoadFailed()
                            }
                        }

                        override fun onCacheFail() {
                            // -404 is also used for an empty result, so errorMsg is what tells
                            // the two cases apart.
                            errorCode = -404
                            errorMsg = "缓存失败"
                            Log.d(tag,"缓存激励视频广告失败 showId："+ adConfig.posid +" "+errorMsg)

                            AdConfigManager.logPreFail(
                                errorCode,
                                errorMsg,
                                adConfig.posid,
                                adConfig.adtype)
                            onLoadFailed()
                        }

                        // Item errors are handled exactly like request-level errors.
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
