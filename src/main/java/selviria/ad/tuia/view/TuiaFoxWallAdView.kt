/*
 * Shows a FoxWallView ad inside a container the caller supplies and forwards the view's events to
 * the base class callbacks. create schedules the view's inflation, listener setup and first loadAd
 * on the main thread, so the view may not exist yet when loadAD is called. The fields loadStarted,
 * container and lazyLoad bridge that gap. loadAD either attaches an existing view, reusing the
 * load that create began, or stores the container so the posted task can attach the view once it
 * is built.
 */
package selviria.ad.tuia.view

import ad.AdView
import ad.AdViewFactory
import ad.BaseAdView

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.mediamain.android.view.FoxWallView
import com.mediamain.android.view.bean.MessageData
import com.mediamain.android.view.interfaces.FoxListener

import selviria.ad.tuia.R

class TuiaFoxWallAdView : BaseAdView() {

    private var rootView: View? = null
    private var foxWallView: FoxWallView? = null
    private var lazyLoad = false
    /**
     * True while the load started in create has not yet been claimed by loadAD, which clears it
     * instead of loading a second time.
     */
    private var loadStarted = false

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        Log.d("TuiaFoxWallAd", "create")
        super.create(posId, sspName, strategyId)

        // Posted to the main looper, so create returns before the view exists, and all the view
        // work runs on the main thread.
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                val rootView = LayoutInflater.from(AdViewFactory.instance.app)
                    .inflate(R.layout.tuia_foxwall, null, false)
                foxWallView = rootView?.findViewById(R.id.ad_tuia_fox)
                foxWallView?.setAdListener(object : FoxListener {
                    override fun onReceiveAd() {
                        Log.d("TuiaFoxWallAd", "onReceiveAd")
                        adLoadedCallBack.invoke()
                    }

                    override fun onAdExposure() {
                        Log.d("TuiaFoxWallAd", "onAdExposure")
                        adShowCallBack.invoke()
                    }

                    override fun onAdClick() {
                        Log.d("TuiaFoxWallAd", "onAdClick")
                        adClickCallBack.invoke()
                    }

                    override fun onAdActivityClose(p0: String?) {
                        Log.d("TuiaFoxWallAd", "onAdActivityClose")
                        adCloseCallBack.invoke()
                    }

                    override fun onFailedToReceiveAd(p0: Int, p1: String?) {
                        Log.d("TuiaFoxWallAd", "onFailedToReceiveAd==" + p1)
                        errorCode = p0
                        errorMsg = "TuiaFoxWallAd onFailedToReceiveAd $p1"
                        adNoAdCallBack.invoke()
                    }

                    override fun onCloseClick() {
                        Log.d("TuiaFoxWallAd", "onCloseClick")
                        adCloseCallBack.invoke()
                    }

                    override fun onLoadFailed() {
                        Log.d("TuiaFoxWallAd", "onLoadFailed")
                        // This callback brings no code from the SDK, so a fixed 404 is reported
                        // with it.
                        errorCode = 404
                        errorMsg = "TuiaFoxWallAd onLoadFailed"
                        adNoAdCallBack.invoke()
                    }

                    override fun onAdMessage(p0: MessageData?) {

                    }
                })
                // The ad loads at once, so the request learns whether there is one; a container
                // given before the view existed gets it now.
                foxWallView?.loadAd(posId.toInt())
                loadStarted = foxWallView != null
                // Only true if loadAD already ran with lazyLoad set while the view was still null;
                // the stored container then receives the view here.
                if (lazyLoad) {
                    container?.addView(foxWallView)
                }
            }

        })

        return this
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        // Emptied before the wall view is added, either now or later by the posted task.
        container.removeAllViews()
        Log.d("TuiaFoxWallAd", "loadAD  1")

        foxWallView?.let {
            this.container = container
            if (loadStarted) {
                loadStarted = false
            } else {
                // No pending load from create remains, as on a second call, so a new load starts
                // before the view is attached.
                foxWallView?.loadAd(posId.toInt())
            }
            container.addView(it)
            Log.d("TuiaFoxWallAd", "loadAD  2")
        } ?: run {
            this.container = container
            this.lazyLoad = lazyLoad
            Log.d("TuiaFoxWallAd", "loadAD  3")
        }

    }
}
