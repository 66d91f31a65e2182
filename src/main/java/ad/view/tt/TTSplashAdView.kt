/*
 * Loads a splash ad through the TT ad SDK and places the SDK's splash view into the container
 * supplied by the base class. create() starts the request, and the SDK answers through exactly one
 * of onSplashAdLoad, onError or onTimeout. loadAD and onSplashAdLoad can arrive in either order,
 * so they coordinate through the shared mSplashAd, isLazy and isAdd fields: whichever runs second
 * calls addAdView. Inside the loaded ad, interaction callbacks are relayed to the base-class
 * callbacks and to AdEventReporter, and showing the ad also sets up the click-eye listener and
 * manager.
 */
package ad.view.tt

import ad.AdView
import ad.BaseAdView
import ad.ac.core.material.ADMA
import ad.data.AdConfig
import ad.data.Script
import ad.repository.AdConfigManager
import ad.repository.AdEventReporter
import download.utils.SplashClickEyeManager

import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.zm.common.BaseActivity
import com.zm.common.util.ScreenUtils
import com.zm.common.util.ToastUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTSplashAd

class TTSplashAdView : BaseAdView(), TTAdNative.SplashAdListener {

    private lateinit var mTTAdNative: TTAdNative
    private var mSplashAd: TTSplashAd? = null
    private var isSkip: Boolean = false
    private var isAdd: Boolean = false
    private var isLazy: Boolean = false
    private var mSplashClickEyeManager: SplashClickEyeManager? = null
    private var mSplashClickEyeListener: SplashClickEyeListener? = null
    private val AD_TIME_OUT = 5000

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        super.create(posId, sspName, strategyId)
        setOptimizeEnable(false)

        // A request is made only when the holder returns non-null and there is a current activity.
        // Otherwise nothing is loaded, no SDK callback ever fires, and create still returns this.
        if (ad.view.tt.TTAdManagerHolder.get() != null) {
            if (BaseActivity.currentActivity() != null) {
                // The slot asks for an image the full screen width wide and the screen height
                // minus 39 dp tall. For example, on a 1080x2340 screen at density 3, the height is
                // 2340 - 117 = 2223. The request times out after AD_TIME_OUT, which is 5000 ms.
                mTTAdNative = TTAdSdk.getAdManager().createAdNative(BaseActivity.currentActivity())
                //创建广告请求参数AdSlot
                val adSlot: AdSlot = AdSlot.Builder().setCodeId(posId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(ScreenUtils.getScreenWidth(), (ScreenUtils.getScreenHeight() - ScreenUtils.dp2px(39f)).toInt())
                    .build()
                //请求开屏广告
                mTTAdNative.loadSplashAd(adSlot, this, AD_TIME_OUT)
            }
        }
        return this
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad);
        // Event reporting is bound to the container only when a script exists for this sspName and
        // strategyId and that script has a content config.
        var script: Script? = AdConfigManager.getScript2(sspName, strategyId);
        if (script != null) {
            var adConfig: AdConfig? = script.contentObj;
            if (adConfig != null) {
                AdEventReporter.bind(getOptConfig(adConfig), container, 2);
            }
        }
        // If the ad has already loaded, its view is added now. Otherwise isLazy is set, so that
        // onSplashAdLoad adds the view once the ad arrives.
        if (mSplashAd != null && !isAdd) {
            addAdView()
        } else {
            isLazy = true
        }
    }

    /**
     * Stores the SDK's code and message for the base class before signalling that no ad is
     * available.
     */
    override fun onError(code: Int, msg: String?) {
        errorCode = code
        errorMsg = msg
        adNoAdCallBack.invoke()
    }

    /**
     * The ad may be null. In that case no listeners are attached, but adLoadedCallBack is still
     * invoked below.
     */
    override fun onSplashAdLoad(ad: TTSplashAd?) {
        mSplashAd = ad
        ad?.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                adClickCallBack.invoke();
                AdEventReporter.onInteract(container);
            }

            // The click-eye data is set up only when the ad is actually shown, using the same
            // splash view that was added to the container. The material is extracted at that point
            // too, before the show callback fires.
            override fun onAdShow(view: View, type: Int) {
                val splashView = ad?.splashView
                initSplashClickEyeData(mSplashAd, splashView)

                material = ADMA.extractMaterial(mSplashAd,ADMA.materialType());
                adShowCallBack.invoke();
                Log.d("AdFrameLayoutProxy", "action = onAdShow");
                AdEventReporter.onShow(container);
            }

            // Recording the skip lets onAdTimeOver avoid a second close callback and a second
            // interact report for the same ad.
            override fun onAdSkip() {
                isSkip = true
                adCloseCallBack.invoke();
                AdEventReporter.onInteract(container);
            }

            override fun onAdTimeOver() {
                if (!isSkip) {
                    adCloseCallBack.invoke();
                    AdEventReporter.onInteract(container);
                }
            }

        })

        // The download listener is attached only when the ad's interaction type is a download.
        if (mSplashAd != null && mSplashAd!!.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            mSplashAd?.setDownloadListener(object : TTAppDownloadListener {
                // hasShow limits the "downloading" toast to the first progress update. The pause
                // and failure toasts are shown on every such event.
                var hasShow = false
                override fun onIdle() {}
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

                override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {}
                override fun onInstalled(fileName: String?, appName: String?) {}
            })
        }
        adLoadedCallBack.invoke();
        // This covers the case where loadAD ran before the ad arrived.
        if (mSplashAd != null && isLazy) {
            addAdView()
        }
    }

    /**
     * A timeout is reported through the same no-ad path as onError, with a fixed code of 404.
     */
    override fun onTimeout() {
        errorCode = 404
        errorMsg = "TTSplashAd onTimeout"
        adNoAdCallBack.invoke()
    }

    /**
     * Replaces everything in the container with the splash view. If the ad or its view is null,
     * the container is left untouched and isAdd stays false.
     */
    private fun addAdView() {
        var splashView: View? = null

        mSplashAd?.let {
            splashView = it.splashView
        }
        splashView?.let {
            isAdd = true
            container?.removeAllViews()
            container?.addView(it)
        }
    }

    //初始化开屏点睛
    private fun initSplashClickEyeData(
        splashAd: TTSplashAd?,
        splashView: View?
    ) {
        // Without both the ad and its view there is nothing to bind, so the click-eye listener and
        // manager fields keep their previous values.
        if (splashAd == null || splashView == null) {
            return
        }
        mSplashClickEyeListener = SplashClickEyeListener(BaseActivity.currentActivity(), splashAd,container, true)
        splashAd.setSplashClickEyeListener(mSplashClickEyeListener)
        // The manager is a shared instance, bound to the current activity's decor view and kept in
        // a field alongside the listener.
        val splashClickEyeManager = SplashClickEyeManager.getInstance()
        splashClickEyeManager.bind(splashAd, BaseActivity.currentActivity()?.window?.decorView)
        mSplashClickEyeManager = splashClickEyeManager
    }

}
