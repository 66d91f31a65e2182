/*
 * Preloads Kuaishou interstitial ads and puts every returned KsInterstitialAd into
 * PreloadAdCachePool. preload clamps the count and applies preapply, then loadInterstitialAd sends
 * one request. Both SDK errors and empty results end in onAdLoadError. Unlike the other Kuaishou
 * producers here, no success is logged through AdConfigManager.
 */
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
            PreloadAdCachePool.put(adConfig, ad)
        }
    }

    private fun loadInterstitialAd(preload: Int) {
        val scene: KsScene = KsScene.Builder(adConfig.posid.toLong()).build()
        // The count comes from preload, already limited to at most 3.
        scene.setAdNum(preload)
        // A missing load manager makes the request a no-op with no callback.
        val fragment: KsLoadManager? = KSAdManagerHolder.getLoadManager()
        fragment?.loadInterstitialAd(scene, object : KsLoadManager.InterstitialAdListener {
            override fun onRequestResult(adNumber: Int) {

            }

            override fun onError(code: Int, message: String) {
                errorCode = code
                errorMsg = message

                Log.d(tag, "请求广告失败 showId：${adConfig.posid} $errorMsg")
                // Failures go through onAdLoadError, which reports and frees the slot.
                onAdLoadError(code, message)
            }

            override fun onInterstitialAdLoad(ads: List<KsInterstitialAd>?) {
                if (!ads.isNullOrEmpty()) {
                    Log.d(tag, "快手插屏返回广告${ads.size}条 showId：${adConfig.posid}")
                    cacheInterstitialAds(ads)
                    // All ads are in the pool before the load is marked finished.
                    loadCount = 2
                    isLoaded = false
                } else {
                    Log.d(tag, "请求广告为空 showId：${adConfig.posid}")
                    // An empty or null list is given its own code and message so it is reported
                    // the same way as an SDK failure.
                    errorCode = -404
                    errorMsg = "广告数据为空"
                    onAdLoadError(-404, errorMsg)
                }
            }
        })

    }

    override fun preload(contentObj: AdConfig) {
        super.preload(contentObj)
        val adCount: Int = contentObj.preload ?: 1
        // A null preload gives 1, and 7 gives 3.
        val nativeCount = if (adCount > 3) 3 else adCount

        setPreapply(contentObj.preapply ?: 0)
        loadInterstitialAd(nativeCount)
    }

}
