/*
 * Wraps a DSP reward video as an ad view. create either takes a preloaded video from the preload
 * pool or starts a network load through DspAdNative. loadAD then shows whichever video is ready,
 * or records lazyLoad so the load callback shows the video when it arrives. setVideoListener maps
 * the video's show, click, close and completion events onto the base class callbacks. A video is
 * set to null once shown, so a later loadAD or load callback does not show it again.
 */
package ad.view.dsp

import ad.AdView
import ad.AdViewFactory
import ad.BaseAdView
import ad.ac.material.adma.ADMA
import ad.dsp.DspAdNative
import ad.dsp.DspAdRequest
import ad.dsp.DspRewardVideo
import ad.dsp.RewardAdInteractionListener
import ad.dsp.RewardVideoAdListener
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import android.app.Activity
import android.view.ViewGroup
import com.android.sdk.lib.common.BaseActivity

class DspRewardVideoAd : BaseAdView() {

    private lateinit var mAdNative: DspAdNative
    private var rewardVideoAd: DspRewardVideo? = null
    private var lazyLoad = false
    private var activity: Activity? = null
    private var preAdView: DspRewardVideo? = null
    /**
     * Applies only when preload is enabled for this sspName and strategyId. A pool entry that is
     * missing or is not a DspRewardVideo leads to fillOne and a false result, so create goes on to
     * a network load.
     */
    private fun createFromPreLoad(): Boolean {
        if (AdConfigManager.instance.isPreload(sspName, strategyId)) {
            val data = PreloadAdCachePool.takeAd(posId)
            if (data != null && data is DspRewardVideo) {
                preAdView = data
                adState = 2
                preload = true
                timeout = false
                return true
            }
            fillOne()
        }
        return false
    }

    /**
     * Tries the activity field, then the top activity. It returns false only when neither exists,
     * and callers then show the video with the application context.
     */
    private fun doShowVideo(video: DspRewardVideo?): Boolean {
        val act: Activity? = activity ?: BaseActivity.getTopActivity()
        act?.let { video?.show(act) }
        return act != null
    }

    private fun setVideoListener(ad: DspRewardVideo?) {
        ad?.setRewardAdInteractionListener(object : RewardAdInteractionListener {
            override fun onAdShow() {
                // Material is built from the underlying video data each time it shows, before the
                // show callback reads it.
                material = ADMA.instance.buildMaterial(ad.getRewardVideoAd(), ADMA.instance.rewardVideoType())
                adShowCallBack()
            }

            override fun onAdVideoBarClick() {
                adClickCallBack()
            }

            override fun onVideoError() {
            }

            override fun onAdClose() {
                adCloseCallBack()
            }

            // Completion fires the reward callback first, then the video-complete callback.
            override fun onVideoComplete() {
                rewardCallBack()
                videoCompleteCallBack()
            }
        })
    }

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        optimizeEnable = false
        // On a preload hit the base create and the network request are skipped. The listener is
        // attached later, in loadAD.
        if (createFromPreLoad()) {
            AdConfigManager.instance.logApplyCache(sspName, strategyId, session, level)
            return this
        }
        super.create(posId, sspName, strategyId)
        val adRequest = DspAdRequest(posId, sspName, strategyId)
        mAdNative = DspAdNative(AdViewFactory.instance.getContext())
        mAdNative.loadRewardVideoAd(adRequest, object : RewardVideoAdListener {
            override fun onRewardVideoAdLoad(video: DspRewardVideo?) {
                rewardVideoAd = video
                setVideoListener(rewardVideoAd)
                adLoadedCallBack()
                // lazyLoad is true only if loadAD ran before this load finished, so the video is
                // shown as soon as it arrives.
                if (lazyLoad) {
                    if (!doShowVideo(rewardVideoAd)) {
                        rewardVideoAd?.show(AdViewFactory.instance.getContext())
                    }
                    rewardVideoAd = null
                }
            }

            override fun onRewardVideoCached() {
            }

            override fun onError(errCode: Int, errorMessage: String) {
                errorCode = errCode
                errorMsg = errorMessage
                adNoAdCallBack()
            }

        })
        return this
    }

    /**
     * Uses peekAd so the check leaves the cached entry in place for createFromPreLoad to take.
     */
    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        return AdConfigManager.instance.isPreload(sspName, strategyId) && PreloadAdCachePool.peekAd(posId) is DspRewardVideo
    }
    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        // A preloaded video gets its listener here. Its data is stamped with this slot's sspName
        // and strategyId so that its callbacks and material describe this placement.
        if (preAdView != null) {
            setVideoListener(preAdView)
            preAdView?.getRewardVideoAd()?.sspName = sspName
            preAdView?.getRewardVideoAd()?.strategyId = strategyId
            if (!doShowVideo(preAdView)) {
                preAdView?.show(AdViewFactory.instance.getContext())
            }
            preAdView = null
        } else if (rewardVideoAd != null) {
            if (!doShowVideo(rewardVideoAd)) {
                rewardVideoAd?.show(AdViewFactory.instance.getContext())
            }
            rewardVideoAd = null
        } else {
            // Neither video is ready yet, so the load callback will show the video if lazyLoad is
            // set.
            this.lazyLoad = lazyLoad
        }
        rewardVideoAd?.show(container.context)
    }
}
