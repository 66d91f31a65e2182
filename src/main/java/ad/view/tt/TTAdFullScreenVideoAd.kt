/*
 * Loads and shows a full-screen video ad, taking it from the preload cache pool when possible and
 * otherwise through TTAdNative. create either takes a cached TTFullScreenVideoAd or starts a load.
 * loadAD later shows whichever ad exists, or saves lazyLoad so the load callback shows the ad on
 * arrival. Showing needs an Activity, and a reference is cleared only after a show call was made,
 * so the same ad is not shown twice.
 */
package ad.view.tt

import ad.AdView
import ad.AdViewFactory
import ad.BaseAdView
import ad.ac.core.material.ADMA
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import com.bytedance.sdk.openadsdk.TTAdConstant
import download.utils.AdConstants

import android.app.Activity
import android.view.ViewGroup

import com.zm.common.BaseActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

class TTAdFullScreenVideoAd : BaseAdView() {

    private val TAG = TTAdFullScreenVideoAd::class.java.simpleName

    private var mttFullVideoAd: TTFullScreenVideoAd? = null

    lateinit var mTTAdNative: TTAdNative

    private var lazyLoad = false

    private var activity: Activity? = null

    /**
     * Completing the video fires rewardCallBack before videoCompleteCallBack, while skipping fires
     * only videoSkipCallBack.
     */
    private fun setVideoListener(ad: TTFullScreenVideoAd?) {
        ad?.setFullScreenVideoAdInteractionListener(object :
            TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
            override fun onAdVideoBarClick() {
                adClickCallBack.invoke()
            }

            override fun onAdShow() {
                // Material is extracted from the ad before show is reported.
                material = ADMA.extractMaterial(ad, ADMA.materialType())
                adShowCallBack.invoke()
            }

            override fun onAdClose() {
                adCloseCallBack.invoke()
            }

            override fun onVideoComplete() {
                rewardCallBack.invoke()
                videoCompleteCallBack.invoke()
            }

            override fun onSkippedVideo() {
                videoSkipCallBack.invoke()
            }
        })
    }

    private var preAdView: TTFullScreenVideoAd? = null

    /**
     * Uses the Activity captured in loadAD, else the current one. It returns false only when
     * neither exists, so the caller keeps its reference for another try, and with an Activity it
     * returns true even when video is null.
     */
    private fun doShowVideo(video: TTFullScreenVideoAd?): Boolean {
        return (activity ?: BaseActivity.currentActivity())?.let {
            video?.showFullScreenVideoAd(it)
            true
        } ?: kotlin.run { false }
    }

    /**
     * Accepts only a TTFullScreenVideoAd from the pool; anything else, or nothing, calls fillOne()
     * and returns false.
     */
    private fun createFromPreLoad(): Boolean {
        if (AdConfigManager.isPreload(sspName, strategyId)) {
            (PreloadAdCachePool.take(posId))?.let {
                if (it is TTFullScreenVideoAd) {
                    preAdView = it
                    setAdState(2)
                    setPreload(true)
                    isTimeout = false
                    return true
                }
            }
            fillOne()
        }
        return false
    }

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        // 优先检查是否有缓存
        if (createFromPreLoad()) {
            AdConfigManager.logApplyCache(sspName, strategyId, session, level)
            return this
        }
        // 没有缓存的情况
        super.create(posId, sspName, strategyId)

        // Without an ad manager, no-ad is reported at once, and returning here keeps the lateinit
        // mTTAdNative from being read while unassigned.
        TTAdManagerHolder.get()?.let { ttAdManager ->
            mTTAdNative = ttAdManager.createAdNative(AdViewFactory.app)
        } ?: kotlin.run {
            adNoAdCallBack.invoke()
            return this
        }
        val slot: AdSlot = AdSlot.Builder()
            .setCodeId(posId)
            .setSupportDeepLink(true)
            .setExpressViewAcceptedSize(500f, 500f)
            .setImageAcceptedSize(1080, 1920)
            .setUserID(AdConstants.userId.toString()) //用户id
            .setOrientation(TTAdConstant.VERTICAL) //期望视频的播放方向
            .build()
        mTTAdNative.loadFullScreenVideoAd(
            slot,
            object : TTAdNative.FullScreenVideoAdListener {
                override fun onError(code: Int, message: String?) {
                    errorCode = code
                    errorMsg = message
                    adNoAdCallBack.invoke()
                }

                // The listener is bound to every loaded ad, which is shown right away only if
                // loadAD already ran with lazyLoad true.
                override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                    adLoadedCallBack.invoke()
                    mttFullVideoAd = ad
                    setVideoListener(mttFullVideoAd)
                    if (lazyLoad) {
                        if (doShowVideo(mttFullVideoAd)) {
                            mttFullVideoAd = null
                        }
                    }
                }

                override fun onFullScreenVideoCached() {

                }
            })
        return this
    }

    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        return if (AdConfigManager.isPreload(sspName, strategyId)) {
            PreloadAdCachePool.peek(posId) is TTFullScreenVideoAd
        } else {
            false
        }
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        // A context that is not an Activity leaves this null, so doShowVideo falls back to the
        // current activity.
        activity = container.context as? Activity
        preAdView?.let {
            // Pooled ads never went through create's load callback, so their listener is bound
            // here.
            setVideoListener(preAdView)
            if (doShowVideo(preAdView)) {
                preAdView = null
            }
        } ?: kotlin.run {
            if (mttFullVideoAd != null) {
                if (doShowVideo(mttFullVideoAd)) {
                    mttFullVideoAd = null
                }
            } else {
                this.lazyLoad = lazyLoad
            }
        }
    }
}
