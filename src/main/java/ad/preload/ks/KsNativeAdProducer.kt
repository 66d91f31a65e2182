/*
 * Preloads Kuaishou self-rendered native ads. Each returned KsNativeAd has its images warmed in
 * Glide's disk cache and is then put into PreloadAdCachePool. preload builds the scene from the
 * clamped count and the producer's size. The listener either caches the batch and logs success, or
 * logs the failure and calls onLoadFailed.
 */
package ad.preload.ks

import ad.AdViewFactory
import ad.data.AdConfig
import ad.preload.BaseAdProducer
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import ad.view.ks.KSAdManagerHolder
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.kwad.sdk.api.KsScene

class KsNativeAdProducer : BaseAdProducer() {

    private fun cacheNativeAds(ads: List<KsNativeAd>) {
        for (ad in ads) {

            val imageList = ad.imageList
            if (imageList != null) {
                for (imageData in imageList) {
                    val imageUrl = imageData.imageUrl
                    // Image data is fetched at the reported width and height and kept on disk as
                    // DATA, so a later display can read it without a new download; the ad is
                    // cached right after the preload is started, not after it finishes.
                    Glide.with(AdViewFactory.app)
                    .load(imageUrl)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                    .preload(imageData.width, imageData.height)
                }
            }

            PreloadAdCachePool.put(adConfig, ad)
        }
    }

    /**
     * The parameter shadows the adConfig property: the listener below reads this captured
     * parameter, while cacheNativeAds reads the property assigned next.
     */
    override fun preload(adConfig: AdConfig) {
        super.preload(adConfig)

        this.adConfig = adConfig

        val adPlaceId: String = adConfig.posid
        val adCount: Int = adConfig.preload ?: 1
        // A null count gives 1, and anything above 3 becomes 3.
        val nativeCount = if (adCount > 3) 3 else adCount

        val sence: KsScene = KsScene.Builder(adPlaceId.toLong()).build()
        sence.adNum = nativeCount
        sence.width = mWidth.toInt()
        sence.height = mHeight.toInt()

        val fragment: KsLoadManager? = KSAdManagerHolder.getLoadManager()
        fragment?.loadNativeAd(sence, object : KsLoadManager.NativeAdListener {

            override fun onError(code: Int, message: String) {
                errorCode = code
                errorMsg = message

                AdConfigManager.instance.logPreFail(errorCode, errorMsg, adConfig.posid, adConfig.adtype)

                this@KsNativeAdProducer.onLoadFailed()
            }

            override fun onNativeAdLoad(ads: List<KsNativeAd>?) {
                if (!ads.isNullOrEmpty()) {
                    cacheNativeAds(ads)

                    loadCount = 2
                    isLoaded = false

                    val showId = adConfig.posid
                    val preloadWanted = adConfig.preload

                    AdConfigManager.instance.logPreApplySuccess(ads.size, preloadWanted, showId, adConfig.adtype)

                    Log.d(tag, "快手自渲染返回广告${ads.size}条 showId：${adConfig.posid}")
                }
                else {
                    // An empty or null list fails without logging through AdConfigManager, unlike
                    // onError.
                    onLoadFailed()
                }
            }

        })

    }

}
