/*
 * Wraps a FoxWallView so its load, failure, click, exposure and close events reach callers through
 * the base class callbacks. create inflates the layout in a main-thread coroutine and attaches the
 * listener, so the view may still be null when loadAD runs. loadAD then either loads into the
 * container at once or, if the view is not ready, stores the container and sets lazyLoad. The
 * coroutine then finishes that load after inflating. posId must parse as an Int, since both paths
 * call toInt on it.
 */
package ad.view.tuia

import ad.Ad
import ad.BaseAd

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.mediamain.android.view.FoxWallView
import com.mediamain.android.view.interfaces.FoxListener
import com.zm.common.BaseActivity
import com.zm.lib.ads.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TuiaFoxWallAd : BaseAd() {

    private var foxWallView: FoxWallView? = null
    private var preAdView: View? = null
    /**
     * Set only by loadAD when the view is not yet inflated; the coroutine in create reads it once,
     * after attaching the listener, to decide whether to load.
     */
    private var lazyLoad = false

    override fun create(posId: String, sspName: String, strategyId: Int): Ad {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        Log.d("TuiaFoxWallAd", "create")
        super.create(posId, sspName, strategyId)
        // Launched rather than run inline, so create returns before foxWallView is set.
        GlobalScope.launch(Dispatchers.Main) {
            val view = LayoutInflater.from(BaseActivity.context()).inflate(R.layout.tuia_foxwall, null, false)
            foxWallView = view?.findViewById(R.id.TMAw1)
            foxWallView?.setAdListener(object : FoxListener {
                override fun onReceiveAd() {
                    Log.d("TuiaFoxWallAd", "onReceiveAd")
                    adLoadedCallBack.invoke()
                }

                override fun onLoadFailed() {
                    Log.d("TuiaFoxWallAd", "onLoadFailed")
                    // This SDK callback carries no code, so a fixed value and message are reported
                    // instead.
                    errorCode = 404
                    errorMsg = "TuiaFoxWallAd onLoadFailed"
                    adNoAdCallBack.invoke()
                }

                override fun onFailedToReceiveAd(p0: Int, p1: String?) {
                    Log.d("TuiaFoxWallAd", "onFailedToReceiveAd==" + p1)
                    errorCode = p0
                    errorMsg = "TuiaFoxWallAd onFailedToReceiveAd " + p1
                    adNoAdCallBack.invoke()
                }

                override fun onAdClick() {
                    Log.d("TuiaFoxWallAd", "onAdClick")
                    adClickCallBack.invoke()
                }

                override fun onAdExposure() {
                    Log.d("TuiaFoxWallAd", "onAdExposure")
                    adShowCallBack.invoke()
                }

                override fun onCloseClick() {
                    Log.d("TuiaFoxWallAd", "onCloseClick")
                    adCloseCallBack.invoke()
                }

                override fun onAdActivityClose(p0: String?) {
                    Log.d("TuiaFoxWallAd", "onAdActivityClose")
                    adCloseCallBack.invoke()
                }
            })
            // loadAD ran before the view was ready, so load now
            if (lazyLoad) {
                // Uses the container saved by the deferred loadAD; it is the same container that
                // the eager path would have used.
                foxWallView?.loadAd(posId.toInt())
                container?.addView(foxWallView)
            }
        }
        return this
    }


    /**
     * Called by the host once it has a container; it may run before or after the coroutine in
     * create has finished.
     */
    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        // Clears the container first so a repeated call does not leave an older view beside the
        // newly added wall view.
        container.removeAllViews()
        Log.d("TuiaFoxWallAd", "loadAD  1")
        if (foxWallView != null) {
            this.container = container
            foxWallView?.loadAd(posId.toInt())
            container.addView(foxWallView)
            Log.d("TuiaFoxWallAd", "loadAD  2")
        } else {
            this.container = container
            this.lazyLoad = true
            Log.d("TuiaFoxWallAd", "loadAD  3")
        }
    }
}
