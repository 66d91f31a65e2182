package ad.preload.ks

import ad.data.AdConfig
import ad.preload.BaseAdProducer
import ad.preload.PreloadAdCachePool
import ad.view.ks.KSAdManagerHolder
import android.util.Log
import com.kwad.sdk.api.KsInterstitialAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene

class KsInterstitialAdProducer : BaseAdProducer() {

    private fun cacheInterstitialAds(ads: List<KsInterstitialAd>) {
        for (ad in ads) {
            PreloadAdCachePool.instance.put(adConfig, ad)
        }
    }

    private fun loadInterstitialAd(preload: Int) {
        val scene: KsScene = KsScene.Builder(posId.toLong()).build()
        // preload arrives already capped at three by loadAd.
        scene.setAdNum(preload)
        val fragment: KsLoadManager? = KSAdManagerHolder.getLoadManager()
        fragment?.loadInterstitialAd(scene, object : KsLoadManager.InterstitialAdListener {
            override fun onRequestResult(adNumber: Int) {

            }

            override fun onError(code: Int, message: String) {
                errorCode = code
                errorMessage = message

                Log.d(logger.tag(), "请求广告失败 showId：${adConfig.posid} $errorMessage")
                // Failures go through reportError instead of the logPreFail and onLoadFailed pair
                // the other producers call.
                reportError(errorCode, errorMessage)
            }

            override fun onInterstitialAdLoad(ads: List<KsInterstitialAd>?) {
                if (!ads.isNullOrEmpty()) {
                    Log.d(logger.tag(), "快手插屏返回广告${ads.size}条 showId：${adConfig.posid}")
                    cacheInterstitialAds(ads)
                    // All ads are in the pool before finishLoad runs.
                    finishLoad()
                } else {
                    Log.d(logger.tag(), "请求广告为空 showId：${adConfig.posid}")
                    // An empty or null list is reported as an error with code -404, as in the
                    // reward video producer.
                    errorCode = -404
                    errorMessage = "广告数据为空"
                    reportError(errorCode, errorMessage)
                }
            }
        })

    }

    override fun loadAd(contentObj: AdConfig) {
        super.loadAd(contentObj)
        val adCount: Int = contentObj.preload ?: 1
        // Capped at three; a null preload means one.
        val nativeCount = if (adCount > 3) 3 else adCount

        setPreapply(contentObj.preapply ?: 0)
        loadInterstitialAd(nativeCount)
    }

}
