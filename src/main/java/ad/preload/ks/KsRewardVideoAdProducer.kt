/*
 * Preloads one Kuaishou reward video ad for the position in adConfig and puts it into
 * PreloadAdCachePool. The request sets no ad count. On success only the first ad in the list is
 * cached and the success log always reports 1. Errors and empty lists both log a failure and call
 * onLoadFailed.
 */
package ad.preload.ks

import ad.data.AdConfig
import ad.preload.BaseAdProducer
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import ad.view.ks.KSAdManagerHolder
import android.util.Log
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsRewardVideoAd
import com.kwad.sdk.api.KsScene

class KsRewardVideoAdProducer : BaseAdProducer() {

    private fun loadRewardVideoAd() {
        val scene = KsScene.Builder(adConfig.posid.toLong()).build()
        // With no load manager, the request is skipped and no callback fires.
        KSAdManagerHolder.getLoadManager()?.loadRewardVideoAd(scene, object : KsLoadManager.RewardVideoAdListener {
            override fun onError(p0: Int, p1: String?) {
                errorCode = p0
                errorMsg = p1

                Log.d(tag, "请求广告失败 showId：${adConfig.posid} $errorMsg")
                AdConfigManager.instance.logPreFail(errorCode, errorMsg, adConfig.posid, adConfig.adtype)

                this@KsRewardVideoAdProducer.onLoadFailed()
            }

            override fun onRequestResult(p0: Int) {}

            override fun onRewardVideoAdLoad(ads: List<KsRewardVideoAd>?) {
                if (ads.isNullOrEmpty()) {
                    errorCode = -404
                    errorMsg = "广告数据为空"
                    AdConfigManager.instance.logPreFail(errorCode, errorMsg, adConfig.posid, adConfig.adtype)
                    this@KsRewardVideoAdProducer.onLoadFailed()
                    Log.d(tag, "请求广告为空 showId：${adConfig.posid}")
                    return
                }

                // onLoaded is invoked before ads[0] is put in the pool, so it runs while the pool
                // does not yet hold this ad.
                onLoaded.invoke()

                loadCount = 2
                isLoaded = false

                val showId = adConfig.posid
                val preloadWanted = adConfig.preload

                AdConfigManager.instance.logPreApplySuccess(1, preloadWanted, showId, adConfig.adtype)

                PreloadAdCachePool.put(adConfig, ads[0])
            }
        })

    }

    override fun preload(contentObj: AdConfig) {
        super.preload(contentObj)

        adConfig = contentObj

        // A null preapply is passed as 0.
        setPreapply(contentObj.preapply ?: 0)

        loadRewardVideoAd()

    }

}
