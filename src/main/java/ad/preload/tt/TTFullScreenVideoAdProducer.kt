/*
 * Preloads a full-screen video ad through the bytedance openadsdk SDK and caches the
 * TTFullScreenVideoAd object itself in PreloadAdCachePool as soon as the load callback delivers
 * it. preload creates the TTAdNative and calls loadFullScreenVideoAd. Request errors are recorded
 * and reported through onLoadFailed.
 */
package ad.preload.tt

import ad.AdViewFactory
import ad.data.AdConfig
import ad.preload.BaseAdProducer
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import download.utils.AdConstants
import ad.view.tt.TTAdManagerHolder
import android.util.Log
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

class TTFullScreenVideoAdProducer : BaseAdProducer() {

    private lateinit var mTTAdNative: TTAdNative

    private fun loadFullScreenVideoAd(preload: Int, mWidth: Float, mHeight: Float) {
        // The slot sets no ad count and a fixed 500 by 500 express size, so neither the clamped
        // preload nor mWidth and mHeight change the request.
        val adSlot = AdSlot.Builder()
            .setCodeId(adConfig.posid)
            .setSupportDeepLink(true)
            .setExpressViewAcceptedSize(500f, 500f)
            .setImageAcceptedSize(1080, 1920)
            .setUserID(AdConstants.userId.toString()) // 用户id
            .setOrientation(TTAdConstant.VERTICAL) // 期望视频的播放方向
            .build()

        mTTAdNative.loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
            // Caching does not wait for this callback: the ad is already put in the pool in
            // onFullScreenVideoAdLoad.
            override fun onFullScreenVideoCached() {
                // 视频素材预加载完成
            }

            override fun onError(code: Int, message: String?) {
                errorCode = code
                errorMsg = message
                Log.d(tag, "请求广告失败 showId：${adConfig.posid} ${errorMsg}")
                AdConfigManager.instance.logPreFail(
                    errorCode,
                    errorMsg,
                    adConfig.posid,
                    adConfig.adtype
                )
                onLoadFailed()
            }

            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                // A null ad is only logged; onLoadFailed is not called and nothing is cached.
                ad ?: run {
                    Log.d(tag, "请求广告为空 showId：${adConfig.posid}")
                    return
                }
                Log.d(tag, "穿山甲模板返回广告1条 showId：${adConfig.posid}")
                loadCount = 2
                isLoaded = false
                AdConfigManager.instance.logPreApplySuccess(
                    1,
                    adConfig.preload,
                    adConfig.posid,
                    adConfig.adtype
                )
                PreloadAdCachePool.put(adConfig, ad)
            }
        })
    }

    override fun preload(contentObj: AdConfig) {
        super.preload(contentObj)
        // A null count gives 1 and anything above 3 gives 3.
        var preload = contentObj.preload ?: 1
        if (preload > 3) {
            preload = 3
        }
        preapply = contentObj.preapply?.toInt() ?: 0
        // With no SDK holder, nothing is requested.
        if (TTAdManagerHolder.get() != null) {
            mTTAdNative = TTAdManagerHolder.get()!!.createAdNative(AdViewFactory.app)
            AdViewFactory.app.resources
            loadFullScreenVideoAd(preload, mWidth, mHeight)
        }
    }
}
