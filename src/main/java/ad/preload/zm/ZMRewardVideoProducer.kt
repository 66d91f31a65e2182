/*
 * Preloads a slot from its server script. The base class records the slot and sets its load state.
 * The script's assets JSON is parsed into a ZMAdSlot for ZMAdNative. The loader's error and load
 * callbacks go to the base class, which puts the ad into the pool.
 */
package ad.preload.zm

import ad.AdViewFactory
import ad.data.AdConfig
import ad.preload.BaseAdProducer
import ad.repository.AdConfigManager
import ad.zm.RewardVideoAdListener
import ad.zm.ZMAdNative
import ad.zm.ZMAdSlot
import ad.zm.ZMRewardAd

/** Preloads self-run video ads (ZMRewardAd) of a slot, their video cached, for ZMRewardVideoAd. */
class ZMRewardVideoProducer : BaseAdProducer() {
    override fun preload(config: AdConfig) {
        super.preload(config)
        val assets = AdConfigManager.findScriptByPosId(config.posid)?.assets
        // With no script or no assets for the slot, this reports error 404 and frees the slot, and
        // no load is started.
        if (assets == null) {
            onAdLoadError(404, "assets note is empty!")
            return
        }
        val slot = AdConfigManager.getGson().fromJson(assets, ZMAdSlot::class.java)
        ZMAdNative(AdViewFactory.app).loadVideoAd(slot, object : RewardVideoAdListener {
            override fun onError(errCode: Int, errorMessage: String) = onAdLoadError(errCode, errorMessage)

            override fun onRewardVideoAdLoad(rewardVideoAd: ZMRewardAd?) = onAdLoaded(rewardVideoAd)

            override fun onRewardVideoCached() {
            }
        })
    }
}
