/*
 * Preloads a GDT rewarded video for the configured position, with the producer as the SDK
 * listener. preload creates a RewardVideoAD on the application context and loads it. onADLoad
 * fires onLoaded, logs success and caches the producer in PreloadAdCachePool, while onError
 * records the code and message and calls onLoadFailed. Playback and reward callbacks are forwarded
 * to the bound listener, and onVideoCached only logs.
 */
package ad.preload.gdt

import ad.AdViewFactory
import ad.data.AdConfig
import ad.preload.BaseAdProducer
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import android.util.Log
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError

/**
 * 广点通激励视频广告 --- 预请求生产线
 */
class GdtRewardVideoProducer : BaseAdProducer(), RewardVideoADListener {

    /**
     * Public, so it can be set directly as well as through bindListener; events are dropped while
     * it is null.
     */
    var listener: RewardVideoADListener? = null
    var rewardVideoAd: RewardVideoAD? = null

    fun bindListener(listener: RewardVideoADListener) {
        this.listener = listener
    }

    override fun preload(contentObj: AdConfig) {
        super.preload(contentObj)
        // adConfig is assigned again right after super.preload().
        adConfig = contentObj

        // preapply falls back to 0 when the config does not set it.
        preapply = contentObj.preapply ?: 0
        // Created with the application context rather than an activity, so loading does not depend
        // on the current screen.
        rewardVideoAd = RewardVideoAD(
            AdViewFactory.app,
            adConfig.posid,
            this
        )
        rewardVideoAd?.loadAD()
    }

    override fun onADLoad() {
        Log.i(tag, "广点通激励视频 onADLoad")
        // onLoaded.invoke() runs before the state is set and before the producer itself is put in
        // the cache pool.
        onLoaded.invoke()
        loadCount = 2
        isLoaded = false
        AdConfigManager.instance.logPreApplySuccess(
            1,
            adConfig.preload,
            adConfig.posid,
            adConfig.adtype)
        // The producer is cached rather than the ad, so the taker gets rewardVideoAd and binds a
        // listener for playback events.
        PreloadAdCachePool.put(adConfig, this)
    }

    /**
     * 视频素材缓存成功
     */
    override fun onVideoCached() {
        // The cached-video event is not forwarded to the listener.
        Log.i(tag, "广点通激励视频 onVideoCached")
    }

    /**
     * 视频开始播放。只针对于视频广告
     */
    override fun onADShow() {
        listener?.onADShow()
    }

    /**
     * 广告曝光
     */
    override fun onADExpose() {
        Log.i(tag, "广点通激励视频 onADExpose")
        listener?.onADExpose()
    }

    override fun onADClick() {
        Log.i(tag, "广点通激励视频 onADClick")
        listener?.onADClick()
    }

    /**
     * 当用户的观看时长符合奖励条件时回调
     */
    override fun onReward(p0: MutableMap<String, Any>?) {
        Log.i(tag, "广点通激励视频 onReward")
        // The reward map is passed through unchanged and may be null.
        listener?.onReward(p0)
    }

    /**
     * 视频播放完成
     */
    override fun onVideoComplete() {
        Log.i(tag, "广点通激励视频 onVideoComplete")
        listener?.onVideoComplete()
    }

    /**
     * 广告页面关闭事件
     */
    override fun onADClose() {
        Log.i(tag, "广点通激励视频 onADClose")
        listener?.onADClose()
    }

    override fun onError(p0: AdError?) {
        // A null AdError leaves both fields null.
        errorCode = p0?.errorCode
        errorMsg = p0?.errorMsg
        Log.d(tag, "广点通激励视频 请求广告失败 showId：${adConfig.posid} $errorMsg")
        AdConfigManager.instance.logPreFail(errorCode, errorMsg, adConfig.posid, adConfig.adtype)
        this@GdtRewardVideoProducer.onLoadFailed()
    }

}
