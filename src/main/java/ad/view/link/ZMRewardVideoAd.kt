/*
 * Wraps a reward-video SDK ad in BaseAd and serves it either from the preload cache or from a
 * fresh load. create checks the cache first: on a hit it keeps the cached ad in preAdView and
 * returns, and on a miss it calls fillOne, parses the slot config from the script assets and
 * starts a load whose callback fills rewardVideoAd. loadAD then shows whichever of the two is
 * present. If the load has not finished, it records lazyLoad so onRewardVideoAdLoad shows the ad
 * as soon as it arrives. Each show goes through doShowVideo, and setVideoListener maps the ad's
 * events onto BaseAd's callbacks.
 */
package ad.view.link

import ad.Ad
import ad.BaseAd
import ad.ac.core.material.ADMA
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import ad.zm.RewardAdInteractionListener
import ad.zm.RewardVideoAdListener
import ad.zm.ZMAdNative
import ad.zm.ZMAdSlot
import ad.zm.ZMRewardAd
import android.app.Activity
import android.view.ViewGroup
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import org.json.JSONObject

class ZMRewardVideoAd : BaseAd() {
    /**
     * Ad taken from the preload cache by createFromPreLoad; when it is non-null, loadAD shows it
     * and skips the fresh-load path.
     */
    private var preAdView: ZMRewardAd? = null
    private var adSlot: ZMAdSlot? = null
    private lateinit var mAdNative: ZMAdNative
    /**
     * Set by loadAD when the load has not finished yet, so onRewardVideoAdLoad shows the ad right
     * away instead of holding it.
     */
    private var lazyLoad = false
    /**
     * Freshly loaded ad, held between onRewardVideoAdLoad and loadAD and cleared after it is
     * shown.
     */
    private var rewardVideoAd: ZMRewardAd? = null
    /**
     * Activity taken from the loadAD container, which doShowVideo tries first.
     */
    private var activity: Activity? = null

    //优先查看预加载缓存有没有,如果有就使用缓存中的广告
    private fun createFromPreLoad(): Boolean {
        // Only positions configured for preload consult the cache; for the rest this returns false
        // at once.
        AdConfigManager.isPreload(sspName, strategyId).let {
            if (it) {
                //预加载得到的广告对象
                val tempAd = PreloadAdCachePool.take(posId)
                // Any cached object that is not a ZMRewardAd, including null, counts as a miss.
                if (tempAd is ZMRewardAd) {
                    preAdView = tempAd
                    adState = 2
                    isPreload = true
                    timeout = false
                    return true
                } else {
                    //缓存中没有可用的广告，补充一个
                    fillOne()
                }
            }
            return false
        }
    }

    override fun create(posId: String, sspName: String, strategyId: Int): Ad {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId

        // A cache hit returns early, before super.create and the config lookup, so no new load is
        // started.
        val createFromPreLoad = createFromPreLoad()
        if (createFromPreLoad) {
            AdConfigManager.logApplyCache(sspName, strategyId, session, level)
            return this
        }

        super.create(posId, sspName, strategyId)

        //尝试获取广告配置
        val config = AdConfigManager.getScript2(sspName, strategyId)
        // Without slot assets there is nothing to deserialize, so the ad fails with code 404 and
        // the no-ad callback fires.
        if (config?.assets == null) {
            errorCode = 404
            errorMsg = "assets note is empty!"
            adNoAdCallBack.invoke()
            return this
        }

        //加载广告
        adSlot = AdConfigManager.getGson().fromJson(config.assets, ZMAdSlot::class.java)
        adSlot?.apply {
            this.sspName = sspName
            this.strategyId = strategyId
        }
        // The loaded callback fires here, before the SDK load starts; load failures come later
        // through onError.
        adLoadedCallBack.invoke()
        adSlot?.apply {
            mAdNative = ZMAdNative(BaseApplication.getApp())
            mAdNative.loadVideoAd(this, object : RewardVideoAdListener {
                override fun onError(errCode: Int, errorMessage: String) {
                    errorCode = errCode
                    errorMsg = errorMessage
                    adNoAdCallBack.invoke()
                }

                //广告加载完成回调 - 判断是立即显示广告还是先缓存
                override fun onRewardVideoAdLoad(rewardVideoAd: ZMRewardAd?) {
                    this@ZMRewardVideoAd.rewardVideoAd = rewardVideoAd
                    setVideoListener(rewardVideoAd)
                    // The strategy's extend JSON overrides the slot pid and sets bc only when
                    // type_tb equals 1, so {"pid":"x","type_tb":1} gives pid x and bc true, while
                    // missing keys give null and false.
                    script?.extend?.let { extend->
                        val data = JSONObject(extend)
                        rewardVideoAd?.getAdSlot()?.pid = data.optString("pid",null)
                        rewardVideoAd?.getAdSlot()?.bc = (data.optInt("type_tb", 0) == 1)
                    }
                    // If loadAD already ran, the ad is shown now; otherwise it waits in
                    // rewardVideoAd for loadAD.
                    if (lazyLoad) {
                        val doShowVideo = doShowVideo(rewardVideoAd)
                        if (!doShowVideo) {
                            rewardVideoAd?.showRewardVideoAd(BaseApplication.getApp())
                        }
                        this@ZMRewardVideoAd.rewardVideoAd = null
                    }
                }

                //广告缓存就绪回调
                override fun onRewardVideoCached() {

                }
            })
        }
        return this
    }

    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        return AdConfigManager.isPreload(sspName, strategyId) && PreloadAdCachePool.peek(
            posId
        ) is ZMRewardAd
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        // A container whose context is not an Activity leaves activity null, so doShowVideo falls
        // back to the current activity.
        activity = container.context as? Activity
        // Order of preference: the cached ad, then a finished load, else defer the show through
        // lazyLoad.
        if (preAdView != null) {
            //从预加载获取广告
            setVideoListener(preAdView)
            // Stamps this instance's sspName and strategyId onto the cached ad's slot, as create
            // does for freshly built slots.
            preAdView?.getAdSlot()?.sspName = sspName
            preAdView?.getAdSlot()?.strategyId = strategyId
            script?.extend?.let { extend->
                val data = JSONObject(extend)
                preAdView?.getAdSlot()?.pid = data.optString("pid",null)
                preAdView?.getAdSlot()?.bc = (data.optInt("type_tb", 0) == 1)
            }
            val doShowVideo = doShowVideo(preAdView)
            if (!doShowVideo) {
                preAdView?.showRewardVideoAd(BaseApplication.getApp())
            }
        } else if (rewardVideoAd != null) {
            script?.extend?.let { extend->
                val data = JSONObject(extend)
                this@ZMRewardVideoAd.rewardVideoAd?.getAdSlot()?.pid = data.optString("pid",null)
                this@ZMRewardVideoAd.rewardVideoAd?.getAdSlot()?.bc = (data.optInt("type_tb", 0) == 1)
            }
            val doShowVideo = doShowVideo(rewardVideoAd)
            if (!doShowVideo) {
                rewardVideoAd?.showRewardVideoAd(BaseApplication.getApp())
            }
            // Cleared so a second loadAD call does not show the same ad again.
            rewardVideoAd = null
        } else {
            //加载广告未结束
            this.lazyLoad = lazyLoad
        }
        rewardVideoAd?.showRewardVideoAd(container.context)
    }

    private fun doShowVideo(rewardAd: ZMRewardAd?): Boolean {
        // Prefers the container's Activity and falls back to BaseActivity.currentActivity(). It returns
        // false only when neither exists, which makes callers show with the application context.
        val activity = activity ?: BaseActivity.currentActivity() // 获取当前的Activity
        activity?.let {
            rewardAd?.showRewardVideoAd(it)
            return true
        }
        return false
    }

    private fun setVideoListener(rewardAd: ZMRewardAd?) {
        rewardAd?.setRewardAdInteractionListener(object : RewardAdInteractionListener {
            override fun onAdShow() {
                // Material is extracted at show time from the ad's slot, which by then carries the
                // pid and bc set before showing.
                material = ADMA.extractMaterial(rewardAd.getAdSlot(), ADMA.materialType())
                adShowCallBack.invoke()
            }

            override fun onAdVideoBarClick() {
                adClickCallBack.invoke()
            }

            override fun onAdClose() {
                adCloseCallBack.invoke()
            }

            // The reward fires on video completion, not on close.
            override fun onVideoComplete() {
                rewardCallBack.invoke()
            }

            override fun onVideoError() {

            }

        })
    }
}
