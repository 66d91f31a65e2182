/*
 * Preloads Kuaishou feed ads for the position in adConfig and stores each returned KsFeedAd in
 * PreloadAdCachePool. preload clamps the requested count, applies preapply and calls loadFeedAd.
 * The listener either caches the whole batch and logs success, or records the error and calls
 * onLoadFailed.
 */
package ad.preload.ks

import ad.data.AdConfig
import ad.preload.BaseAdProducer
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import ad.view.ks.KSAdManagerHolder
import android.util.Log
import com.kwad.sdk.api.KsFeedAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene

class KsFeedAdProducer : BaseAdProducer() {

    private fun cacheFeedAds(ads: List<KsFeedAd>) {
        for (ad in ads) {
            PreloadAdCachePool.put(adConfig, ad)
        }
    }

    private fun loadFeedAd(preload: Int, mWidth: Float, mHeight: Float) {
        val scene: KsScene = KsScene.Builder(adConfig.posid.toLong()).build()
        scene.adNum = preload
        // Float sizes are truncated, so 359.7 becomes 359.
        scene.width = mWidth.toInt()
        scene.height = mHeight.toInt()
        val fragment: KsLoadManager? = KSAdManagerHolder.getLoadManager()
        // If no load manager is available, the safe call skips the request, so neither success nor
        // failure is reported.
        fragment?.loadConfigFeedAd(scene, object : KsLoadManager.FeedAdListener {
            override fun onError(code: Int, message: String) {

                errorCode = code
                errorMsg = message

                Log.d(tag, "请求广告失败 showId：${adConfig.posid} $errorMsg")
                AdConfigManager.instance.logPreFail(errorCode, errorMsg, adConfig.posid, adConfig.adtype)

                // Qualified with the outer class so that the producer's onLoadFailed is called
                // from inside the listener object.
                this@KsFeedAdProducer.onLoadFailed()
            }

            override fun onFeedAdLoad(ads: List<KsFeedAd>?) {
                if (ads.isNullOrEmpty()) {
                    Log.d(tag, "请求广告为空 showId：${adConfig.posid}")
                    this@KsFeedAdProducer.onLoadFailed()
                    return
                }

                Log.d(tag, "快手模板返回广告${ads.size}条 showId：${adConfig.posid}")

                cacheFeedAds(ads)

                loadCount = 2
                isLoaded = false

                val showId = adConfig.posid
                val preloadWanted = adConfig.preload

                AdConfigManager.instance.logPreApplySuccess(ads.size, preloadWanted, showId, adConfig.adtype)
            }
        })

    }

    override fun preload(contentObj: AdConfig) {
        super.preload(contentObj)
        val adCount: Int = contentObj.preload ?: 1
        // A null preload gives 1, and values above 3 are cut to 3.
        val nativeCount = if (adCount > 3) 3 else adCount

        setPreapply(contentObj.preapply ?: 0)
        loadFeedAd(nativeCount, mWidth, mHeight)
    }

}
