/*
 * Loads a single splash-screen ad when created and shows it as a fragment inside the host
 * container. The ad and the container can arrive in either order. If the ad arrives first, loadAD
 * adds the fragment right away. If loadAD comes first, it sets isLazy, and the load callback adds
 * the fragment once the ad arrives. The fragment's interaction listener turns show, click, end and
 * skip events into the base class callbacks and into AdEventReporter show/stop calls for the
 * container.
 */
package ad.view.ks

import ad.AdView
import ad.BaseAdView
import ad.repository.AdEventReporter
import download.utils.AdLogger
import android.app.Activity
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsSplashScreenAd

class KSAdSplashAd : BaseAdView() {

    private var mSplashAd: KsSplashScreenAd? = null
    /**
     * Set once addFragment has been tried, so that loadAD does not add the fragment a second time.
     */
    private var isAdd = false
    /**
     * True when loadAD ran before any ad was available; the load callback then adds the fragment
     * itself.
     */
    private var isLazy = false

    /**
     * Both the end and the skip events are reported as a close, and a click also stops reporting
     * for the container.
     */
    private fun addFragment(container: ViewGroup) {
        try {
            isAdd = true
            val fragment =
                mSplashAd?.getFragment(object : KsSplashScreenAd.SplashScreenAdInteractionListener {
                    override fun onAdClicked() {
                        adClickCallBack.invoke()
                        AdEventReporter.stop(container)
                    }

                    override fun onAdShowError(code: Int, msg: String?) {

                    }

                    override fun onAdShowStart() {
                        adShowCallBack.invoke()
                        AdEventReporter.onShow(container)
                    }

                    override fun onAdShowEnd() {
                        adCloseCallBack.invoke()
                        AdEventReporter.stop(container)
                    }

                    override fun onSkippedAd() {
                        adCloseCallBack.invoke()
                        AdEventReporter.stop(container)
                    }
                })
            // The fragment is committed only if the container's context is an Activity that is not
            // finishing and unWrapper returns a FragmentManager; otherwise nothing is shown and no
            // callback fires.
            if (fragment != null) {
                val activity = container.context as? Activity
                if (activity != null) {
                    if (!activity.isFinishing) {
                        val fragmentManager =
                            KsSplashHelper.unWrapper(container) as? FragmentManager
                        // Replacing into container.id puts the fragment in the container itself,
                        // and commitAllowingStateLoss lets the commit go through even after the
                        // activity state has been saved.
                        fragmentManager?.beginTransaction()?.replace(container.id, fragment)
                            ?.commitAllowingStateLoss()
                    }
                }

            }
        } catch (e: Throwable) {
            // Any failure is logged and reported as a close, and isAdd stays true.
            AdLogger.tag("KSSplashAd").error(e.toString())
            adCloseCallBack.invoke()
        }
    }

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        super.create(posId, sspName, strategyId)
        setOptimizeEnable(false)
        // posId must parse as a Long; for a non-numeric id, toLong throws out of create before any
        // request is made.
        val scene = KsScene.Builder(posId.toLong()).build()
        scene.setAdNum(1)
        KSAdManagerHolder.getLoadManager()
            ?.loadSplashScreenAd(scene, object : KsLoadManager.SplashScreenAdListener {
                override fun onRequestResult(adNumber: Int) {

                }

                override fun onError(code: Int, msg: String?) {
                    errorCode = code
                    errorMsg = msg
                    adNoAdCallBack.invoke()
                }

                override fun onSplashScreenAdLoad(ksSplashScreenAd: KsSplashScreenAd?) {
                    adLoadedCallBack.invoke()
                    mSplashAd = ksSplashScreenAd
                    // A container is attached here only when loadAD has already run, which is what
                    // isLazy records.
                    if (mSplashAd != null && isLazy) {
                        container?.let {
                            addFragment(it)
                        }
                    }
                }
            })
        return this
    }

    override fun destroy() {
        super.destroy()
        // The property is copied into a local so the null check applies to the value that is
        // passed on.
        val container = this.container
        if (container != null) {
            KsSplashHelper.unWrapper(container)
        }
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        this.container = container
        // This branch also runs when the fragment was already added; isLazy then becomes true, but
        // no later load callback is expected.
        if (mSplashAd != null && !isAdd) {
            addFragment(container)
        } else {
            isLazy = true
        }
    }
}
