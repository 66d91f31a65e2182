/*
 * Loads a Baidu splash ad into a full-size FrameLayout made in create, and puts that frame into a
 * container when display is requested. Loading and loadAD can finish in either order. If the ad
 * loads first, it waits in realSplashAd until loadAD shows it; if loadAD comes first with lazyLoad
 * true, onADLoaded shows it in the stored container. The SDK's present, click, dismiss and failure
 * events map to the base callbacks, and dismissal also destroys the SDK ad.
 */
package ad.view.baidu

import ad.AdView
import ad.AdViewFactory
import ad.BaseAdView
import ad.repository.AdConfigManager
import download.utils.AdLogger
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zm.common.BaseActivity
import com.baidu.mobads.SplashAd
import com.baidu.mobads.SplashAdListener

/**
 * 百度开屏广告
 * @ClassName BaiduSplashAd
 */
class BaiduSplashAd : BaseAdView(), SplashAdListener {


    private val tag = BaiduSplashAd::class.java.simpleName

    private var root: FrameLayout? = null


    private var splashAd: SplashAd? = null
    /**
     * Set only when loading finished before display was requested; cleared after showing, so the
     * ad is shown once.
     */
    private var realSplashAd: SplashAd? = null
    private var lazyLoad = false

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        super.create(posId, sspName, strategyId)
        root = FrameLayout(AdViewFactory.app)
        root?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Built on the current activity with root as its parent view; loading starts at once.
        splashAd = SplashAd(BaseActivity.currentActivity(), root, this, posId, true)
        if (splashAd != null) {
            splashAd!!.load()
        }
        return this
    }

    override fun destroy() {
        splashAd?.destroy()
    }


    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        if (realSplashAd != null && root != null) {
            // Replaces whatever the container held with root, which the SDK renders into.
            container.removeAllViews()
            container.addView(root)
            realSplashAd?.show()
            realSplashAd = null
        } else {
            // If this is false, onADLoaded keeps the ad in realSplashAd instead of showing it.
            this.lazyLoad = lazyLoad
        }
    }

    override fun onADLoaded() {
        AdLogger.tag(tag).log("Baidu splash ad onADLoaded")
        if (lazyLoad) {
            // Shows only when a container is already set on the base view; otherwise nothing is
            // displayed.
            if (container != null && splashAd != null) {
                container?.removeAllViews()
                container?.addView(root)
                splashAd?.show()
            }
        } else {
            realSplashAd = splashAd
        }
        adLoadedCallBack.invoke()
    }

    override fun onAdPresent() {
        AdLogger.tag(tag).log("Baidu splash ad onAdPresent")
        AdConfigManager
            .logRenderSuccess(sspName, strategyId, posId, session, level)
        adShowCallBack.invoke()
    }

    override fun onAdClick() {
        AdLogger.tag(tag).log("Baidu splash ad onAdClick")
        adClickCallBack.invoke()
    }

    override fun onAdDismissed() {
        AdLogger.tag(tag).log("Baidu splash ad onAdDismissed")
        adCloseCallBack.invoke()
        destroy()
    }

    override fun onAdFailed(msg: String?) {
        AdLogger.tag(tag).log("Baidu splash ad onAdFailed $msg")
        // Every failure is reported with code -404 and the SDK's message.
        errorCode = -404;
        errorMsg = msg;
        adNoAdCallBack.invoke()
    }
}
