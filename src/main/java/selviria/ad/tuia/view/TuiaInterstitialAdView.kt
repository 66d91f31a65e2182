/*
 * Shows a FoxTbScreen interstitial ad and maps its events onto the base class callbacks. create
 * reports the ad as loaded at once without making any request. The real request happens in loadAD,
 * which needs the container's context to be an Activity and otherwise only logs.
 */
package selviria.ad.tuia.view

import ad.AdView
import ad.BaseAdView
import download.utils.AdConstants

import android.app.Activity
import android.util.Log
import android.view.ViewGroup

import com.mediamain.android.view.FoxTbScreen
import com.mediamain.android.view.bean.MessageData
import com.mediamain.android.view.interfaces.FoxListener

class TuiaInterstitialAdView : BaseAdView() {
    /**
     * Set only when loadAD runs with an Activity context, which is why destroy checks
     * isInitialized.
     */
    private lateinit var foxTbScreen: FoxTbScreen
    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        super.create(posId, sspName, strategyId)
        adLoadedCallBack.invoke()
        return this
    }

    override fun destroy() {
        super.destroy()
        if (::foxTbScreen.isInitialized) foxTbScreen.destroy()
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)


        if (container.context is Activity) {
            // Local to each loadAD call, and both close callbacks check it, so adCloseCallBack
            // fires at most once per call.
            var callbackCalled = false
            foxTbScreen = FoxTbScreen(container.context as Activity)
            foxTbScreen.setAdListener(object : FoxListener {
                // Nothing is reported here because create has already signalled the load.
                override fun onReceiveAd() {

                }

                override fun onAdExposure() {
                    adShowCallBack.invoke()
                }

                override fun onAdClick() {
                    adClickCallBack.invoke()
                }

                override fun onAdActivityClose(p0: String?) {
                    Log.d("TuiaInterstitialAd", "onAdActivityClose = " + p0)
                    if (!callbackCalled) {
                        adCloseCallBack.invoke()
                        callbackCalled = true
                    }
                }

                override fun onFailedToReceiveAd(p0: Int, p1: String?) {
                    errorCode = p0
                    errorMsg = p1
                    adNoAdCallBack.invoke()
                }

                override fun onCloseClick() {
                    if (!callbackCalled) {
                        adCloseCallBack.invoke()
                        callbackCalled = true
                    }
                }

                override fun onLoadFailed() {
                    // This failure brings no code, so a fixed code and a generic message are set.
                    errorCode = -404
                    errorMsg = "未知错误"
                    adNoAdCallBack.invoke()
                }

                override fun onAdMessage(p0: MessageData?) {
                }
            })
            foxTbScreen.loadAd(posId.toInt(), "${AdConstants.userId}")
        } else {
            Log.d("TuiaInterstitialAd", "error : no activity attach")
        }
    }
}
