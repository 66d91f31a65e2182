/*
 * Shows an interstitial through FoxTbScreen, built anew on each loadAD call from the container's
 * activity or the current activity. create reports the ad as loaded at once, before any request is
 * made. The real outcome therefore reaches callers only through the no-ad, click, show and close
 * callbacks. destroy releases the screen only if loadAD ever built one.
 */
package ad.view.tuia

import ad.AdView
import ad.BaseAdView
import download.utils.AdConstants

import android.app.Activity
import android.view.ViewGroup

import com.mediamain.android.view.FoxTbScreen
import com.mediamain.android.view.interfaces.FoxListener
import com.zm.common.BaseActivity
import com.zm.common.util.Logger

/**
 * 推啊插屏广告
 */
class TuiaInterstitialAd : BaseAdView() {
    private lateinit var foxTbScreen: FoxTbScreen


    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        super.create(posId, sspName, strategyId)

        // Fires loaded before anything is fetched; the SDK's own onReceiveAd below is left empty.
        adLoadedCallBack.invoke()

        return this
    }

    override fun destroy() {
        super.destroy()

        // The guard is needed because foxTbScreen exists only after loadAD found an activity.
        if (::foxTbScreen.isInitialized) foxTbScreen.destroy()

    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        // If neither the container's context nor the current activity is an Activity, nothing is
        // requested and only a log line is written.
        var activity = container.context as? Activity ?: BaseActivity.currentActivity()

        if (activity != null) {
            // Shared by both close handlers of this load, so the close callback fires at most once
            // even when the SDK reports a close click and an activity close.
            var close = false
            foxTbScreen = FoxTbScreen(activity)
            foxTbScreen.setAdListener(object : FoxListener {
                override fun onReceiveAd() {

                }

                override fun onLoadFailed() {
                    errorCode = -404
                    errorMsg = "未知错误"
                    adNoAdCallBack.invoke()
                }

                override fun onFailedToReceiveAd(p0: Int, p1: String?) {
                    errorCode = p0
                    errorMsg = p1
                    adNoAdCallBack.invoke()
                }

                override fun onAdClick() {
                    adClickCallBack.invoke()


                }

                override fun onAdExposure() {
                    adShowCallBack.invoke()


                }

                override fun onCloseClick() {
                    if (!close) {
                        adCloseCallBack.invoke()
                        close = true
                    }

                }

                override fun onAdActivityClose(p0: String?) {
                    Logger.tag("TuiaInterstitialAd").d("onAdActivityClose = $p0")
                    if (!close) {
                        adCloseCallBack.invoke()
                        close = true
                    }

                }

            })
            // posId must parse as an Int; the user id from AdConstants is sent with the request.
            foxTbScreen.loadAd(posId.toInt(), AdConstants.userId)
        } else {
            Logger.tag("TuiaInterstitialAd").d("error : no activity attach")
        }
    }
}
