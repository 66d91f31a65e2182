/*
 * Shows an openadsdk express banner inside a caller-supplied container, using either a View taken
 * from the preload cache pool or one ad loaded through TTAdNative. create picks the source, and
 * loadAD then attaches the cached View, renders an already loaded ad, or saves the container so
 * the load callback renders later. A rendered view reaches the container only in onRenderSuccess,
 * and all outcomes are reported through BaseAdView callbacks.
 */
package ad.view.tt

import ad.AdView
import ad.AdViewFactory
import ad.BaseAdView
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager

import android.content.res.Resources
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.widget.FrameLayout

import com.zm.common.BaseActivity
import com.zm.common.util.ScreenUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

import selviria.ad.R

class TTAdBannerAd : BaseAdView() {

    private var mTTAd: TTNativeExpressAd? = null

    lateinit var mTTAdNative: TTAdNative

    private var adLoaded = false
    /**
     * Set on the first onAdShow, so adShowCallBack fires once per instance even if the SDK reports
     * the show again.
     */
    private var showReported = false

    /**
     * Set by loadAD when the container arrives before the ad; onNativeExpressAdLoad renders at
     * once only if this is true.
     */
    private var lazyLoad = false

    /**
     * Non-null only when create got a View from the preload pool; loadAD then attaches it instead
     * of rendering mTTAd.
     */
    private var preAdView: View? = null

    /**
     * Called before render, so the result of render reaches these handlers.
     */
    private fun bindAdListener(ad: TTNativeExpressAd?) {
        ad?.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                adClickCallBack.invoke()
            }

            override fun onAdShow(view: View, type: Int) {
                if (!showReported) {
                    adShowCallBack.invoke()
                    showReported = true
                }
            }

            // Render failure is reported as no-ad with the SDK's code and message, then logged
            // with the slot identifiers.
            override fun onRenderFail(view: View, msg: String, code: Int) {
                errorCode = code
                errorMsg = msg
                adNoAdCallBack.invoke()

                AdConfigManager.logRenderFail(
                    sspName,
                    strategyId,
                    showId = posId,
                    session = session,
                    level = level
                )
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                Log.e("TTBanner", " TTAdBannerAd  onRenderSuccess   $width     $height")
                // Replaces whatever the container held with the rendered view at wrap-content
                // size, centred.
                container?.removeAllViews()
                val layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = Gravity.CENTER
                container?.addView(view, layoutParams)
                AdConfigManager.logRenderSuccess(
                    sspName,
                    strategyId,
                    posId,
                    session,
                    level
                )
            }
        })
        bindDislike(ad)
        if (ad?.interactionType != 4) {
        }
    }

    /**
     * The dislike dialog is anchored to BaseActivity.currentActivity(). Choosing a reason removes
     * the banner and fires adCloseCallBack, while showing or cancelling the dialog does nothing.
     */
    private fun bindDislike(ad: TTNativeExpressAd?) {
        ad?.setDislikeCallback(BaseActivity.currentActivity(),
            object : TTAdDislike.DislikeInteractionCallback {
                override fun onShow() {
                }

                override fun onSelected(
                    position: Int,
                    value: String?,
                    enforce: Boolean
                ) {
                    container?.removeAllViews()
                    adCloseCallBack.invoke()
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * Returns true only when preload is enabled for this sspName and strategyId and the pool
     * yields a View for posId; the ad is then marked state 2, preloaded and not timed out. Any
     * other pooled object, or none, leads to fillOne() and false.
     */
    private fun createFromPreLoad(): Boolean {
        if (AdConfigManager.isPreload(sspName, strategyId)) {
            (PreloadAdCachePool.take(posId))?.let {
                if (it is View) {
                    preAdView = it
                    setAdState(2)
                    setPreload(true)
                    isTimeout = false
                    return true
                }
            }
            fillOne()
        }
        return false
    }

    /**
     * The identifiers are stored first because createFromPreLoad and the logging calls read them.
     */
    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        // 优先检查是否有缓存
        if (createFromPreLoad()) {
            AdConfigManager.logApplyCache(sspName, strategyId, session, level)
            return this
        }
        // 没有缓存的情况
        super.create(posId, sspName, strategyId)

        // If TTAdManagerHolder.get() returns null, no request is made and create still returns
        // this.
        TTAdManagerHolder.get()?.let { ttAdManager ->
            mTTAdNative = ttAdManager.createAdNative(AdViewFactory.app)
            // Requests a single express banner sized to the inherited width and height, with a 640
            // by 320 image size.
            val slot: AdSlot = AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width.toFloat(), height.toFloat())
                .setImageAcceptedSize(640, 320)
                .build()
            Log.e("TTBanner",
                " TTAdBannerAd  create   " +
                        "$width     $height"
            )
            mTTAdNative.loadBannerExpressAd(slot,
                object : TTAdNative.NativeExpressAdListener {
                    override fun onError(code: Int, message: String) {
                        errorCode = code
                        errorMsg = message
                        adNoAdCallBack.invoke()
                        container?.removeAllViews()
                    }

                    // A null or empty list is ignored. Otherwise the first ad is kept and bound,
                    // and it is rendered now only if loadAD already ran with lazyLoad true.
                    override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
                        if (ads != null && ads.isNotEmpty()) {
                            isTimeout = false
                            mTTAd = ads[0]
                            bindAdListener(mTTAd)
                            adLoadedCallBack.invoke()
                            if (lazyLoad) {
                                container?.removeAllViews()
                                mTTAd?.render()
                            }
                        }
                    }
                })
        }
        adLoaded = false
        return this
    }

    /**
     * The dp_336 by dp_50 dimensions are read in pixels for the current density, then converted
     * through ScreenUtils.pxToDp.
     */
    override fun getDefaultSize(dm: Resources): Pair<Float, Float> {
        return ScreenUtils.pxToDp(dm.getDimension(R.dimen.dp_336)) to
                ScreenUtils.pxToDp(dm.getDimension(R.dimen.dp_50))
    }

    /**
     * Looks at the pooled entry with peek, while create uses take.
     */
    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        return if (AdConfigManager.isPreload(sspName, strategyId)) {
            PreloadAdCachePool.peek(posId) is View
        } else {
            false
        }
    }

    /**
     * In the first case a preloaded View is added centred, fades from alpha 0 to 1 over 400 ms and
     * carries the click, show and close callbacks as view tags. In the second a loaded ad is
     * rendered into the cleared container. In the third only the container and lazyLoad are saved.
     */
    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        preAdView?.let {
            this.container = container
            container.removeAllViews()
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.CENTER
            container.addView(it, layoutParams)
            val set = AnimationSet(true)
            val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
            alphaAnimation.duration = 400
            set.addAnimation(alphaAnimation)
            it.startAnimation(set)
            it.setTag(R.id.adview_ad_click, adClickCallBack)
            it.setTag(R.id.adview_ad_show, adShowCallBack)
            it.setTag(R.id.adview_ad_close, adCloseCallBack)
        } ?: kotlin.run {
            if (mTTAd != null) {
                this.container = container
                container.removeAllViews()
                mTTAd?.render()
            } else {
                this.container = container
                this.lazyLoad = lazyLoad
            }
        }
    }

    /**
     * The SDK ad is destroyed after the base cleanup, while a preloaded View is not touched.
     */
    override fun destroy() {
        super.destroy()
        mTTAd?.destroy()
    }
}
