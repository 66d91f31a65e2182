/*
 * Loads a splash ad through the SDK and places its view in the container, whether loading or
 * loadAD finishes first. create initialises the SDK holder and, if there is a current activity,
 * starts loadSplashAd on the main thread with a 5000 ms timeout. The class is its own
 * SplashAdListener: onSplashAdLoad stores the ad, wires click, show, skip and time-over to
 * BaseAdView callbacks and AdEventReporter, and adds the view if loadAD ran earlier and set
 * isLazy. onError and onTimeout both end in the no-ad callback.
 */
package ad.view.tt

import ad.AdView
import ad.BaseAdView
import ad.repository.AdEventReporter
import ad.repository.AdConfigManager
import ad.repository.AdRepository
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.common.router.Router
import com.zm.common.util.ScreenUtils
import com.zm.common.util.ToastUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TTSplashAd : BaseAdView(), TTAdNative.SplashAdListener {
    private lateinit var mTTAdNative: TTAdNative
    private var mSplashAd: com.bytedance.sdk.openadsdk.TTSplashAd? = null
    /**
     * Load timeout in milliseconds, passed to loadSplashAd.
     */
    private val AD_TIME_OUT = 5000
    /**
     * True once addAdView has placed the splash view in the container.
     */
    private var isAdd = false
    /**
     * Set on skip so the later time-over callback does not close and stop a second time.
     */
    private var isSkip = false
    /**
     * Set by loadAD when the ad has not arrived yet, so onSplashAdLoad adds the view itself.
     */
    private var isLazy = false

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        super.create(posId, sspName, strategyId)
        optimizeEnable = false
        TTAdManagerHolder.init(BaseApplication.getApp())
        // Without an initialised manager and a current activity, no load is started.
        if (TTAdManagerHolder.get() != null && BaseActivity.currentActivity() != null) {
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(BaseActivity.currentActivity())
            val adSlot = AdSlot.Builder().setCodeId(posId).setSupportDeepLink(true)
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(), (ScreenUtils.getScreenHeight() - ScreenUtils.dp2px(39F)).toInt())
                .build()
            // The time from here until the main-thread coroutine runs is reported through
            // updateAdSession before loading begins.
            val startTime = SystemClock.elapsedRealtime()
            GlobalScope.launch(Dispatchers.Main) {
                AdRepository.updateAdSession(sspName, session, SystemClock.elapsedRealtime() - startTime)
                mTTAdNative.loadSplashAd(adSlot, this@TTSplashAd, AD_TIME_OUT)
            }
        }
        return this
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
       // The reporter is bound to this container only when a script config with contentObj exists;
       // the show, click, skip and time-over callbacks then drive it by container.
       AdConfigManager.getScript2(sspName, strategyId)?.contentObj?.let {
           AdEventReporter.bind(getOptConfig(it), container, 2)
        }
        // With no ad yet, isLazy lets onSplashAdLoad add the view on arrival; a view that is
        // already added is not added again here.
        if (mSplashAd == null || isAdd) {
            isLazy = true
        } else {
            addAdView()
        }
    }


    override fun onError(code: Int, message: String?) {
        errorCode = code
        errorMsg = message
        adNoAdCallBack.invoke()
    }

    override fun onSplashAdLoad(ad: com.bytedance.sdk.openadsdk.TTSplashAd?) {
        mSplashAd = ad
        ad?.setSplashInteractionListener(object : com.bytedance.sdk.openadsdk.TTSplashAd.AdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                adClickCallBack.invoke()
                AdEventReporter.stop(container)
            }

            override fun onAdShow(view: View, type: Int) {
                adShowCallBack.invoke()
                Log.d("AdFrameLayoutProxy", "action = onAdShow")
                AdEventReporter.onShow(container)

            }

            // Skip and time-over can both fire for one ad; isSkip limits close and stop to one
            // call.
            override fun onAdSkip() {
                isSkip = true
                adCloseCallBack.invoke()
                AdEventReporter.stop(container)
            }

            override fun onAdTimeOver() {
                if (!isSkip) {
                    adCloseCallBack.invoke()
                    AdEventReporter.stop(container)
                }
            }

        })
        // 下载类广告
        if (mSplashAd?.getInteractionType() == 4) {
            // The listener only shows toasts: hasShow limits the in-progress toast to the first
            // active callback, while pause and failure toast every time.
            mSplashAd?.setDownloadListener(object : TTAppDownloadListener {
                var hasShow = false
                override fun onIdle() {

                }

                override fun onDownloadActive(
                    totalBytes: Long,
                    currBytes: Long,
                    fileName: String?,
                    appName: String?
                ) {
                    if (!hasShow) {
                        ToastUtils.show("下载中...")
                        hasShow = true
                    }
                }

                override fun onDownloadPaused(
                    totalBytes: Long,
                    currBytes: Long,
                    fileName: String?,
                    appName: String?
                ) {
                    ToastUtils.show("下载暂停...")
                }

                override fun onDownloadFailed(
                    totalBytes: Long,
                    currBytes: Long,
                    fileName: String?,
                    appName: String?
                ) {
                    ToastUtils.show("下载失败...")
                }

                override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {

                }

                override fun onInstalled(fileName: String?, appName: String?) {

                }
            })
        }
        // The loaded callback fires even when the view is not placed yet.
        adLoadedCallBack.invoke()
        if (mSplashAd != null && isLazy) {
            addAdView()
        }
    }

    override fun onTimeout() {
        errorCode = 404
        errorMsg = "TTSplashAd onTimeout"
        adNoAdCallBack.invoke()
    }

    private fun skip() {
        Router.navigate("/app/index")
    }

    /**
     * Does nothing when the SDK gives no splash view; otherwise it replaces the container's
     * children with the view and marks isAdd.
     */
    private fun addAdView() {
        val view = mSplashAd?.splashView
        if (view != null) {
            isAdd = true
            container?.removeAllViews()
            container?.addView(view)
        }
    }

}
