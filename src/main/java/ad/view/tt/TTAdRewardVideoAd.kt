package ad.view.tt

import ad.AdView
import ad.AdViewFactory
import ad.BaseAdView
import ad.ac.core.material.ADMA
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import ad.repository.AdEventReporter
import download.utils.AdConstants
import android.app.Activity
import android.util.Log
import android.view.ViewGroup
import com.zm.common.BaseActivity
import com.zm.common.util.ToastUtils
import com.android.sdk.loader.AdCaller
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

/**
 * 穿山甲激励广告View
 */
class TTAdRewardVideoAd : BaseAdView() {

    private val TAG = TTAdRewardVideoAd::class.java.simpleName
    private var lazyLoad: Boolean = false

    /**
     * 穿山甲激励广告处理类
     */
    lateinit var mTTAdNative: TTAdNative

    private var mttRewardVideoAd: TTRewardVideoAd? = null
    private var activity: Activity? = null

    private var mHasShowDownloadActive = false


    private var preAdView: TTRewardVideoAd? = null

    /**
     * 创建预加载广告
     */
    private fun createFromPreLoad(): Boolean {
        // On a cache hit, no network request is made and the ad is shown from preAdView in loadAD.
        if (AdConfigManager.isPreload(sspName, strategyId)) {
            // take removes the entry from the pool, unlike the peek in hasPreLoad.
            val loadItem: Any? = PreloadAdCachePool.take(posId)
            if (loadItem != null && loadItem is TTRewardVideoAd) {
                preAdView = loadItem
                adState = 2
                isPreload = true
                isTimeout = false
                return true
            }
            //预加载失败，请求一条
            fillOne()
        }
        // The caller then falls through to a normal network load.
        return false
    }

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        optimizeEnable = false
        //预加载
        if (createFromPreLoad()) {
            AdConfigManager.logApplyCache(sspName,strategyId,session,level)
            return this
        }
        super.create(posId, sspName, strategyId)
        if (TTAdManagerHolder.get() != null) {
            mTTAdNative = TTAdManagerHolder.get()!!.createAdNative(AdViewFactory.app)
        } else {
            adNoAdCallBack.invoke()
            return this
        }
        //参数初始化
        val adSlot = AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setExpressViewAcceptedSize(500f, 500f)
                .setUserID(AdConstants.userId.toString()) //用户id
                .setOrientation(TTAdConstant.VERTICAL) //期望视频的播放方向
                .build()
        mTTAdNative.loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String?) {
                errorCode = code
                errorMsg = message
                adNoAdCallBack.invoke()
            }

            override fun onRewardVideoCached() {
                Log.i(TAG, "onVideoCached")
            }

            override fun onRewardVideoAdLoad(rewardVideoAd: TTRewardVideoAd?) {
                adLoadedCallBack.invoke()
                mttRewardVideoAd = rewardVideoAd
                setVideoListener(mttRewardVideoAd)
                // If loadAD ran before the ad arrived, it is shown as soon as it loads. The
                // reference is kept when no activity is available, so a later loadAD can still
                // show it.
                if (lazyLoad) {
                    if (doShowVideo(mttRewardVideoAd)) {
                        mttRewardVideoAd = null
                    }
                }
            }

        })
        return this
    }


    /**
     * 展示激励视频广告
     */
    private fun doShowVideo(rewardVideoAd: TTRewardVideoAd?): Boolean {
        // Uses the container's activity if there is one, otherwise the top activity. Returns true
        // whenever an activity exists, even if the ad is null.
        val iActivity = activity ?: BaseActivity.currentActivity()
        iActivity?.let {
            rewardVideoAd?.showRewardVideoAd(it, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test")
            return true
        }
        return false
    }


    /**
     * 设置穿山甲激励视频播放回调
     */
    private fun setVideoListener(rewardVideoAd: TTRewardVideoAd?) {
        rewardVideoAd?.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {
                // The material is read when the ad is shown, not when it loads.
                material = ADMA.extractMaterial(rewardVideoAd, ADMA.materialType())
                AdEventReporter.onShow(container)
                adShowCallBack.invoke()
            }

            override fun onAdVideoBarClick() {
                adClickCallBack.invoke()
                AdEventReporter.onInteract(container)
            }

            override fun onAdClose() {
                adCloseCallBack.invoke()
                AdEventReporter.onInteract(container)
            }

            override fun onVideoComplete() {
                videoCompleteCallBack.invoke()
            }

            override fun onSkippedVideo() {
            }

            override fun onVideoError() {
                // Playback errors are reported through the no-ad callback with a fixed code.
                errorCode = 404
                errorMsg = "TTAdRewardVideoAd onVideoError"
                adNoAdCallBack.invoke()
            }

            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String?) {
                // The reward fires only on a verified reward. The amount, name and error fields
                // are ignored.
                if (rewardVerify) {
                    rewardCallBack.invoke()
                }
            }

        })

        rewardVideoAd?.setDownloadListener(object : TTAppDownloadListener {
            override fun onIdle() {
                mHasShowDownloadActive = false
            }

            override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                // The toast shows once per download and is reset only by onIdle.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true
                    ToastUtils.show("下载中，点击下载区域暂停")
                }
            }

            override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                ToastUtils.show("下载暂停，点击下载区域继续")

            }

            override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                ToastUtils.show("下载失败，点击下载区域重新下载")

            }

            override fun onInstalled(fileName: String?, appName: String?) {
                ToastUtils.show("安装完成，点击下载区域打开")

            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {

            }
        })
    }


    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        return if (AdConfigManager.isPreload(sspName, strategyId)) {
            // peek leaves the cached ad in the pool for create to take.
            val loadItem: Any? = PreloadAdCachePool.peek(posId)
            loadItem != null && loadItem is TTRewardVideoAd
        } else false
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        activity = if (container.context is Activity) container.context as Activity else null
        val resultScript = AdConfigManager.getScript2(sspName, strategyId)
        // Only a callback whose first object is this instance and whose second is a ViewGroup
        // binds the reporter and sets the container used by the show and click events.
        AdCaller.registerForVideo(this@TTAdRewardVideoAd) { objects ->
            val pool = objects?.get(0)
            val view = objects?.get(1) as? ViewGroup
            if (pool == this@TTAdRewardVideoAd && view != null) {
                //投放代码对象Json
                resultScript?.let {
                    it.contentObj?.let { contentObj ->
                        AdEventReporter.bind(getOptConfig(contentObj), view, 4)
                    }
                }
                this@TTAdRewardVideoAd.container = view
            }
        }
        // A preloaded ad is shown first, then an already loaded one. If neither exists, lazyLoad
        // is stored so the load callback shows the ad when it arrives.
        preAdView?.let {
            // Preloaded ads skipped the load path in create, so they get their listeners here.
            setVideoListener(preAdView)
            if (doShowVideo(preAdView)) {
                preAdView = null
            }
        } ?: kotlin.run {
            mttRewardVideoAd?.let {
                if (doShowVideo(it)) {
                    mttRewardVideoAd = null
                }
            } ?: kotlin.run {
                this.lazyLoad = lazyLoad
            }
        }
    }
}
