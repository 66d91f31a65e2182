/*
 * Requests native feed ads for the configured slot from the bytedance ad SDK and warms the image
 * cache for each one. Each ad is then put into PreloadAdCachePool under the current AdConfig.
 * preload records the config, builds an AdSlot and registers a listener. On success, onFeedAdLoad
 * passes the ads to cacheAds; an SDK error or an empty result is logged and reported through
 * onLoadFailed.
 */
package ad.preload.tt

import ad.AdViewFactory
import ad.data.AdConfig
import ad.preload.BaseAdProducer
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import ad.view.tt.TTAdManagerHolder
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd

class FeedAdProducer : BaseAdProducer() {

    private lateinit var adNative: TTAdNative

    /**
     * For each ad, every image is queued for a Glide preload at its own reported size with
     * DiskCacheStrategy.DATA, so the source bytes go to the disk cache. The ad is pooled right
     * away, without waiting for those downloads.
     */
    private fun cacheAds(ads: List<TTFeedAd>){
        ads.forEach { ad ->
            ad.imageList.forEach {
                val requestBuilder = Glide
                    .with(AdViewFactory.app)
                    .load(it.imageUrl)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                requestBuilder.preload(it.width, it.height)
            }
            PreloadAdCachePool.put(getAdConfig(), ad)
        }
    }

    override fun preload(contentObj: AdConfig) {
        super.preload(contentObj)
        setAdConfig(contentObj)
        val showId:String? = contentObj.posid
        // Number of ads requested: a missing value becomes 1 and anything above 3 is cut to 3, so
        // 5 asks for 3. Zero or negative values pass through unchanged.
        var preload: Int = contentObj.preload ?: 1
        preload = if (preload > 3) 3 else preload
        // When the SDK manager is unavailable, nothing is requested and no failure callback runs.
        if (TTAdManagerHolder.get() != null) {
            adNative = TTAdManagerHolder.get()!!
                .createAdNative(AdViewFactory.app)
            // 创建feed广告请求参数AdSlot
            val adSlot = AdSlot.Builder()
                .setCodeId(showId)
                .setSupportDeepLink(true)
                .setAdCount(preload)
                .setExpressViewAcceptedSize(mWidth, mHeight) // 期望模板广告view的size
                .setImageAcceptedSize(640, 320)
                .build()
            // 请求feed广告，加载到广告后缓存广告素材
            adNative.loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
                override fun onError(code: Int, message: String) {
                    setErrorCode(code)
                    setErrorMsg(message)

                    AdConfigManager.logPreFail(getErrorCode(), getErrorMsg(), contentObj.posid, contentObj.adtype)

                    onLoadFailed()
                }

                override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
                    if (ads == null || ads.isEmpty()) {
                        onLoadFailed()
                        return
                    }
                    cacheAds(ads)

                    loadCount = 2
                    isLoaded = false
                    AdConfigManager.logPreApplySuccess(ads.size, contentObj.preload, contentObj.posid, contentObj.adtype)
                    Log.d(BaseAdProducer.tag, "穿山甲自渲染返回广告" + ads.size + "条 showId：" + contentObj.posid)
                }
            })
        }
    }

}
