/*
 * Wraps an SDK full-screen video ad as an interstitial through `AdViewProxy`. `create` uses a
 * cached ad from `getFromPreLoad` or requests one with `loadFullScreenVideoAd`. `loadAD` shows the
 * cached ad, shows a loaded ad, or sets `lazyLoad` so the load callback shows the ad on arrival.
 * After a show reports success, the reference is cleared so this object does not show the same ad
 * twice. Video events map to the base callbacks, and a completed video fires both the reward and
 * the completion callbacks.
 */
package ad.view.tt

import ad.AdView
import ad.AdViewFactory
import ad.AdViewProxy
import ad.ac.core.material.ADMA
import ad.repository.AdConfigManager

import android.app.Activity
import android.view.ViewGroup

import com.zm.common.BaseActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

class TTAdInterstitialAdV2 : AdViewProxy() {

    private var preAdView: TTFullScreenVideoAd? = null
    private var mttFullVideoAd: TTFullScreenVideoAd? = null
    private var lazyLoad = false
    private var activity: Activity? = null
    private val TAG = TTAdInterstitialAdV2::class.java.simpleName
    lateinit var mTTAdNative: TTAdNative
    /**
     * 预加载获取
     */
    private fun createFromPreLoad(): Boolean {
        val obj = getFromPreLoad()
        preAdView = obj as TTFullScreenVideoAd?
        return preAdView != null
    }

    /**
     * Uses the activity saved by `loadAD`, else the current one. Returns false only when no
     * activity resolves, in which case callers keep the ad for a later try; with a null `ad` it
     * still returns true.
     */
    private fun doShowVideo(ad: TTFullScreenVideoAd?): Boolean {
        (activity ?: BaseActivity.currentActivity())?.run {
            ad?.showFullScreenVideoAd(this)
            return true
        }
        return false
    }

    private fun setVideoListener(ad: TTFullScreenVideoAd?) {
        ad?.setFullScreenVideoAdInteractionListener(object :
            TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
            override fun onAdShow() {
                // Material is extracted before `adShowCallBack`, so the callback can read it.
                material = ADMA.extractMaterial(ad, ADMA.materialType())
                adShowCallBack.invoke()
            }

            override fun onAdVideoBarClick() {
                adClickCallBack.invoke()
            }

            override fun onAdClose() {
                adCloseCallBack.invoke()
            }

            override fun onVideoComplete() {
                // Completion counts as a reward, and the reward callback fires before the
                // completion callback.
                rewardCallBack.invoke()
                videoCompleteCallBack.invoke()
            }

            override fun onSkippedVideo() {
                videoSkipCallBack.invoke()
            }

        })
    }

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        if (createFromPreLoad()) {
            //触发预加载缓存
            AdConfigManager.instance.logApplyCache(sspName, strategyId, session, level)
            return this
        }
        super.create(posId, sspName, strategyId)
        // Without an ad manager, no ad is reported at once and no request is made.
        TTAdManagerHolder.get()?.let {
            mTTAdNative = it.createAdNative(AdViewFactory.app)
        } ?: run {
            adNoAdCallBack.invoke()
            return this
        }
        // The express size is fixed at 500x500 in vertical orientation, independent of any
        // inherited size.
        val adSlot = AdSlot.Builder()
            .setCodeId(posId)
            .setSupportDeepLink(true)
            .setExpressViewAcceptedSize(500f, 500f)
            .setOrientation(TTAdConstant.VERTICAL)
            .build()
        mTTAdNative.loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                // `adLoadedCallBack` runs before the ad is stored. If it calls `loadAD`
                // synchronously, `mttFullVideoAd` is still null, so `lazyLoad` is set and the ad
                // is shown immediately afterwards.
                adLoadedCallBack.invoke()
                this@TTAdInterstitialAdV2.mttFullVideoAd = ad
                setVideoListener(this@TTAdInterstitialAdV2.mttFullVideoAd)
                if (lazyLoad) {
                    if (doShowVideo(this@TTAdInterstitialAdV2.mttFullVideoAd)) {
                        this@TTAdInterstitialAdV2.mttFullVideoAd = null
                    }
                }
            }

            override fun onError(code: Int, message: String?) {
                errorCode = code
                errorMsg = message
                adNoAdCallBack.invoke()
            }

            override fun onFullScreenVideoCached() {

            }

        })
        return this
    }



    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        return hasPreLoad(posId, sspName, strategyId, TTFullScreenVideoAd::class.java)
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        // A non-`Activity` context leaves `activity` null, so `doShowVideo` falls back to the
        // current activity.
        this.activity = if (container.context is Activity) {
            container.context as Activity
        } else {
            null
        }
        if (this.preAdView != null) {
            // Cached ads never pass through the load callback, so their listener is bound here,
            // just before showing.
            setVideoListener(preAdView)
            if (doShowVideo(preAdView)) {
                preAdView = null
            }
        } else if (this.mttFullVideoAd != null) {
            if (doShowVideo(mttFullVideoAd)) {
                mttFullVideoAd = null
            }
        } else {
            this.lazyLoad = lazyLoad
        }
    }

}
