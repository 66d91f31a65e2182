/*
 * Shows a single feed ad. The ad comes either from PreloadAdCachePool, when preloading is enabled
 * for the ssp and strategy, or from a request sized to the view's width and height. loadAD puts
 * whichever ad is present into the container, centred with side padding. If no ad is present yet,
 * loadAD stores the container and the lazyLoad flag so that the load callback can render later.
 * loadAD also binds reporting config from the strategy script, and it can place the current
 * activity into a non-Activity container's context field. bindAdListener routes ad events to the
 * base callbacks and to AdEventReporter.
 */
package ad.view.ks

import ad.AdView
import ad.AdViewFactory
import ad.BaseAdView
import ad.ac.core.material.ADMA
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import ad.repository.AdEventReporter
import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.widget.FrameLayout
import com.zm.common.BaseActivity
import com.kwad.sdk.api.KsFeedAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene

class KSAdTemplateAd : BaseAdView() {

    /**
     * Holds an ad taken from the preload pool; mKSAd holds one loaded over the network.
     */
    private var preAdView: KsFeedAd? = null
    private var mKSAd: KsFeedAd? = null
    private var lazyLoad = false
    /**
     * Never reset, so each instance reports a show at most once, even if the listener is bound
     * more than once.
     */
    private var showReported = false

    /**
     * Checks the pool with peek, whereas createFromPreLoad uses take.
     */
    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        if (AdConfigManager.instance.isPreload(sspName, strategyId)) {
            if (PreloadAdCachePool.peek(posId) is KsFeedAd) {
                return true
            }
        }
        return false
    }

    private fun createFromPreLoad(): Boolean {
        if (AdConfigManager.instance.isPreload(sspName, strategyId)) {
            // A pooled entry that is not a KsFeedAd triggers fillOne and yields false, so create
            // goes on to a network request.
            when (val preData = PreloadAdCachePool.take(posId)) {
                is KsFeedAd -> {
                    preAdView = preData
                    setAdState(2)
                    setPreload(true)
                    isTimeout = false
                    return true
                }
                else -> {
                    fillOne()
                }
            }
        }
        return false
    }

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        // These fields are assigned before createFromPreLoad because it reads them; super.create
        // runs only on the network path.
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        if (createFromPreLoad()) {
            AdConfigManager.instance.logApplyCache(sspName, strategyId, session, level)
            return this
        }
        super.create(posId, sspName, strategyId)
        val scene = KsScene.Builder(posId.toLong()).build()
        scene.setAdNum(1)
        // toInt truncates, so a width of 360.7 becomes 360.
        scene.width = width.toInt()
        scene.height = height.toInt()
        KSAdManagerHolder.getLoadManager()?.loadConfigFeedAd(scene, object :
            KsLoadManager.FeedAdListener {
            override fun onError(code: Int, msg: String) {
                errorCode = code
                errorMsg = msg
                adNoAdCallBack.invoke()
                container?.removeAllViews()
            }

            override fun onFeedAdLoad(ksFeedAd: List<KsFeedAd>?) {
                // A null or empty result reports no ad.
                if (ksFeedAd == null || ksFeedAd.isEmpty()) {
                    adNoAdCallBack.invoke()
                    return
                }
                isTimeout = false
                // Only the first ad of the list is used, which matches setAdNum(1).
                mKSAd = ksFeedAd[0]
                bindAdListener(mKSAd)
                adLoadedCallBack.invoke()
                // lazyLoad is true only when loadAD ran before this callback, so the view is added
                // here rather than in loadAD.
                if (lazyLoad) {
                    container?.let {
                        it.removeAllViews()
                        val params = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                        params.gravity = Gravity.CENTER
                        it.addView(
                            mKSAd?.getFeedView(it.context ?: AdViewFactory.app),
                            params
                        )
                        // Leaves 60 pixels on the left and right with no vertical padding, the
                        // same as in both loadAD branches.
                        it.setPadding(60, 0, 60, 0)
                    }
                    AdConfigManager.instance.logRenderSuccess(
                        sspName,
                        strategyId,
                        posId,
                        session,
                        level
                    )
                }
            }

        })
        return this
    }


    private fun bindAdListener(ad: KsFeedAd?) {
        ad?.setAdInteractionListener(object : KsFeedAd.AdInteractionListener {
            override fun onAdClicked() {
                adClickCallBack.invoke()
                AdEventReporter.stop(container)
            }

            override fun onDislikeClicked() {
                container?.removeAllViews()
                AdEventReporter.stop(container)
            }

            override fun onAdShow() {
                if (!showReported) {
                    // Material is extracted from the ad that this listener was bound to, at the
                    // first show.
                    material = ADMA.extractMaterial(ad, ADMA.materialType())
                    adShowCallBack.invoke()
                    showReported = true
                    AdEventReporter.onShow(container)
                }
            }
        })
    }


    override fun destroy() {
        super.destroy()
    }

    /**
     * Walks up the superclasses until it reaches View and returns View's class, or null if none is
     * found; for FrameLayout the walk goes FrameLayout to ViewGroup to View.
     */
    private fun findViewClass(cls: Class<*>): Class<*>? {
        val superclass = cls.superclass ?: return null
        if (superclass == View::class.java) {
            return superclass
        }
        return findViewClass(superclass)
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        val script = AdConfigManager.instance.getScript2(sspName, strategyId)
        if (script != null) {
            val config = script.contentObj
            if (config != null) {
                Log.d("AdFrameLayoutProxy", "action = AdManager start")
                AdEventReporter.bind(
                    getOptConfig(config),
                    container, 12
                )
            }
        }
        // A container without an Activity context gets the current activity put into View.mContext
        val ctx = container.context
        if (ctx !is Activity) {
            BaseActivity.currentActivity()?.let { activity ->
                val viewClass: Class<*>? = findViewClass(container.javaClass)
                if (viewClass != null) {
                    // Sets View's mContext field on the container to the current activity, so that
                    // code reading container.context sees an Activity.
                    val declaredField = viewClass.getDeclaredField("mContext")
                    if (declaredField != null) {
                        declaredField.isAccessible = true
                        declaredField.set(container, activity)
                    }
                }
            }
        }

        // The preloaded ad skipped create's listener binding, so it is bound here, and its view
        // fades in from alpha 0 to 1 over 400 ms.
        if (preAdView != null) {
            this.container = container
            container.removeAllViews()
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            bindAdListener(preAdView)
            val view = preAdView?.getFeedView(container.context ?: AdViewFactory.app)
            container.addView(
                view,
                params
            )
            container.setPadding(60, 0, 60, 0)
            val am = AnimationSet(true)
            val an = AlphaAnimation(0.0f, 1.0f)
            an.duration = 400L
            am.addAnimation(an)
            view?.startAnimation(am)
        } else if (mKSAd != null) {
            this.container = container
            container.removeAllViews()
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            container.addView(
                mKSAd?.getFeedView(container.context ?: AdViewFactory.app),
                params
            )
            container.setPadding(60, 0, 60, 0)
            AdConfigManager.instance.logRenderSuccess(
                sspName, strategyId, posId, session, level
            )
        } else {
            // No ad yet: the container and flag are kept for onFeedAdLoad.
            this.container = container
            this.lazyLoad = lazyLoad
        }
    }

}
