/*
 * Wraps an SDK native express interstitial ad as an ad view. `create` either takes a cached ad
 * from `PreloadAdCachePool` or requests one with `loadInteractionExpressAd`. `loadAD` then does
 * one of three things: it shows the cached ad directly, renders an ad that has already loaded, or
 * records `lazyLoad` so the load callback renders the ad when it arrives. A successful render
 * shows `mTTAd` on the resolved activity. SDK events go through `bindAdListener` into `listener`,
 * which calls the base-class callbacks and logs render results.
 */
package ad.view.tt

import ad.AdView
import ad.AdViewFactory
import ad.BaseAdView
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import selviria.ad.R

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout

import com.zm.common.BaseActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

import java.lang.reflect.Method

class TTAdInterstitialAd : BaseAdView() {

    /**
     * Mirrors the SDK interaction callbacks so that a single object can receive them; the same
     * instance is also stored as a tag on a cached ad's view.
     */
    interface TTIntersitialListener {
        fun onAdClose()
        fun onAdClicked(view: View, type: Int)
        fun onAdShow(view: View, type: Int)
        fun onRenderFail(view: View, msg: String, code: Int)
        fun onRenderSuccess(view: View, width: Float, height: Float)
    }

    /**
     * Ad taken from the preload pool; `loadAD` shows it straight away without calling render.
     */
    private var preAdView: TTNativeExpressAd? = null
    /**
     * Ad from a fresh request; it is shown only after `render` succeeds.
     */
    private var mTTAd: TTNativeExpressAd? = null
    private var adLoaded = false
    lateinit var mTTAdNative: TTAdNative
    /**
     * Set only when `loadAD` runs before the fresh ad has arrived, so that the load callback
     * renders the ad immediately.
     */
    private var lazyLoad = false
    /**
     * Keeps `adShowCallBack` to at most one call per instance, even if the SDK reports `onAdShow`
     * more than once.
     */
    private var showReported = false
    /**
     * Forwards each SDK event to `listener`, then binds the dislike callback, which is only set
     * when an activity can be resolved.
     */
    private fun bindAdListener(ad: TTNativeExpressAd?) {
        ad?.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                listener.onAdClicked(view, type)
            }

            override fun onAdShow(view: View, type: Int) {
                listener.onAdShow(view, type)
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
                listener.onRenderFail(view, msg, code)
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                listener.onRenderSuccess(view, width, height)
            }

            override fun onAdDismiss() {
                listener.onAdClose()
            }
        })
        bindDislike(ad)
        if (ad?.interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return
        }
    }

    private val listener = object : TTIntersitialListener {
        override fun onAdClicked(view: View, type: Int) {
            adClickCallBack.invoke()
        }

        override fun onAdClose() {
            adCloseCallBack.invoke()
        }

        override fun onAdShow(view: View, type: Int) {
            if (!showReported) {
                adShowCallBack.invoke()
                showReported = true
            }
        }

        // `errorCode` and `errorMsg` are set before `adNoAdCallBack` so that the callback can read
        // them.
        override fun onRenderFail(view: View, msg: String, code: Int) {
            errorCode = code
            errorMsg = msg
            adNoAdCallBack.invoke()
            AdConfigManager.instance.logRenderFail(sspName, strategyId, showId = posId, session = session, level = level)
        }

        // Shows `mTTAd` on the resolved activity; `preAdView` is shown by `loadAD` instead, so
        // this path applies only to freshly requested ads.
        override fun onRenderSuccess(view: View, width: Float, height: Float) {
            val params = FrameLayout.LayoutParams(
                WRAP_CONTENT,
                WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            realActivity?.let {
                mTTAd?.showInteractionExpressAd(it)
            }
            AdConfigManager.instance.logRenderSuccess(sspName, strategyId, posId, session, level)
        }
    }

    /**
     * Treats choosing any dislike reason as a close; cancelling is ignored. Nothing is bound when
     * no activity resolves.
     */
    private fun bindDislike(ad: TTNativeExpressAd?) {
        realActivity?.let {
            ad?.setDislikeCallback(it, object : TTAdDislike.DislikeInteractionCallback {
                override fun onCancel() {
                }

                override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                    adCloseCallBack.invoke()
                }

                override fun onShow() {

                }

            })
        }

    }

    /**
     * 预加载获取
     */
    private fun createFromPreLoad(): Boolean {
        // Only used when preload is enabled for this `sspName` and `strategyId`. `take` removes
        // the entry, unlike `peek` in `hasPreLoad`.
        if (AdConfigManager.instance.isPreload(sspName, strategyId)) {
            val obj = PreloadAdCachePool.take(posId)
            if (obj is TTNativeExpressAd) {
                preAdView = obj
                adState = 2
                isPreload = true
                isTimeout = false
                return true
            } else {
                //预加载拉取广告
                fillOne()
                // The cached object was missing or of another type, so the pool is refilled via
                // `fillOne` and `create` falls through to a fresh request.
                return false
            }
        }
        return false
    }

    /**
     * Reflectively looks up a declared no-argument method named "b" on the ad's runtime class,
     * makes it accessible and invokes it; any exception is printed and swallowed.
     */
    private fun dismissDialog(ad: TTNativeExpressAd?) {
        try {
            val c: Class<*>? = ad?.javaClass
            if (c != null) {
                val method: Method? = c.getDeclaredMethod("b")
                if (method != null) {
                    method.isAccessible = true
                    method?.invoke(ad)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Prefers the container's context when it is an `Activity`; otherwise, or before a container
     * is set, it falls back to `BaseActivity.currentActivity()`.
     */
    private val realActivity: Activity?
        private get() = container?.context as? Activity ?: BaseActivity.currentActivity()

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        // These fields must be set before `createFromPreLoad`, which reads them to check the
        // preload setting and the pool key.
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        if (createFromPreLoad()) {
            //触发预加载缓存
            AdConfigManager.instance.logApplyCache(sspName, strategyId, session, level)
            return this
        }
        // Base creation runs only on the fresh-request path. A request is made only when
        // `TTAdManagerHolder.get()` returns non-null.
        super.create(posId, sspName, strategyId)
        TTAdManagerHolder.get()?.let {
            mTTAdNative = it.createAdNative(AdViewFactory.app)
            // Requests a single ad sized to the inherited `width` and `height`, with 640x320
            // accepted images.
            val adSlot = AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, height)
                .setImageAcceptedSize(640, 320)
                .build()
            mTTAdNative.loadInteractionExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String) {
                    errorCode = code
                    errorMsg = message
                    adNoAdCallBack.invoke()
                }

                override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
                    // A null or empty result reports no ad.
                    if (ads.isNullOrEmpty()) {
                        adNoAdCallBack.invoke()
                        return
                    }
                    isTimeout = false
                    // Only the first returned ad is used. If `loadAD` has not run yet, rendering
                    // waits until it does.
                    mTTAd = ads.get(0)
                    bindAdListener(mTTAd)
                    adLoadedCallBack.invoke()
                    if (lazyLoad) {
                        mTTAd?.render()
                    }
                }

            })
        }
        adLoaded = false
        return this
    }

    override fun destroy() {
        // Both ads are dismissed before being destroyed; the order is the same for the cached and
        // the fresh ad.
        dismissDialog(mTTAd)
        dismissDialog(preAdView)
        mTTAd?.destroy()
        preAdView?.destroy()
        super.destroy()
    }

    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        if (AdConfigManager.instance.isPreload(sspName, strategyId)) {
            // `peek` leaves the entry in the pool, so checking does not consume the ad that
            // `create` will later take.
            val obj = PreloadAdCachePool.peek(posId)
            return obj is TTNativeExpressAd
        }
        return false
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        if (this.preAdView != null) {
            this.container = container
            // The cached ad never goes through `bindAdListener`. Instead, the listener is attached
            // to its express view under `adview_ad_listener`, and only the dislike callback is
            // bound.
            preAdView?.expressAdView?.setTag(R.id.adview_ad_listener, listener)
            realActivity?.let {
                preAdView?.showInteractionExpressAd(it)
            }
            bindDislike(preAdView)
        } else if (this.mTTAd != null) {
            this.container = container
            mTTAd?.render()
        } else {
            this.container = container
            this.lazyLoad = lazyLoad
        }

    }


}
