/*
 * Preloads a single rewarded video ad from the bytedance ad SDK for the current user and pools it
 * once its video is cached. The listener keeps the returned ad in loadedAd between two callbacks.
 * onRewardVideoAdLoad stores the ad and signals getOnLoaded; onRewardVideoCached later puts it
 * into PreloadAdCachePool under the current AdConfig.
 */
package ad.preload.tt

import ad.AdViewFactory
import ad.data.AdConfig
import ad.preload.BaseAdProducer
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import com.bytedance.sdk.openadsdk.TTAdConstant
import download.utils.AdConstants
import ad.view.tt.TTAdManagerHolder
import android.util.Log
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

class RewardVideoProducer : BaseAdProducer() {

    private lateinit var adNative: TTAdNative

    override fun preload(contentObj: AdConfig) {
        super.preload(contentObj)
        setAdConfig(contentObj)
        val preapply: Int = contentObj.preapply ?: 0
        setPreapply(preapply)
        if (TTAdManagerHolder.get() != null) {
            adNative = TTAdManagerHolder.get()!!
                .createAdNative(AdViewFactory.app)
        }
        // adNative is assigned only inside the first check. This second check keeps
        // loadRewardVideo from reading it uninitialized when the SDK manager is missing.
        if (TTAdManagerHolder.get() != null) {
            loadRewardVideo()
        }
    }

    private fun loadRewardVideo() {
        val adSlot = AdSlot.Builder()
            .setCodeId(getAdConfig().posid)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(500f, 500f)
            .setImageAcceptedSize(1080, 1920)
            .setUserID(AdConstants.userId.toString())
            .setOrientation(TTAdConstant.VERTICAL) // 期望视频的播放方向
            .build()
        val rewardVideoListener: TTAdNative.RewardVideoAdListener =
            object : TTAdNative.RewardVideoAdListener {
                // Held per request so the cache callback, which receives no ad, knows what to
                // pool. It stays null if the ad arrived null.
                private var loadedAd: TTRewardVideoAd? = null
                override fun onError(code: Int, message: String?) {
                    setErrorCode(code)
                    setErrorMsg(message)
                    Log.d(
                        BaseAdProducer.tag,
                        "请求广告失败 showId：" + getAdConfig().posid + " " + getErrorMsg()
                    )
                    AdConfigManager.logPreFail(getErrorCode(), getErrorMsg(), getAdConfig().posid, getAdConfig().adtype)
                    onLoadFailed()
                }

                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                    // A null ad is only logged: no failure is reported and nothing is pooled.
                    if (ad == null) {
                        Log.d(BaseAdProducer.tag, "请求广告为空 showId：" + getAdConfig().posid)
                        return
                    }
                    loadedAd = ad
                    // The loaded callback fires here, before the video is cached, so the ad may
                    // not be in the pool yet when it runs.
                    getOnLoaded().invoke()
                    loadCount = 2
                    isLoaded = false
                    AdConfigManager.logPreApplySuccess(1, getAdConfig().preload, getAdConfig().posid, getAdConfig().adtype)
                }

                override fun onRewardVideoCached() {
                    Log.i(BaseAdProducer.tag, "穿山甲激励视频预加载完成")
                    loadedAd?.also {
                        PreloadAdCachePool.put(getAdConfig(), it)
                    }
                }
            }
        adNative.loadRewardVideoAd(adSlot, rewardVideoListener)
    }
}
