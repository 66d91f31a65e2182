/*
 * Loads a feed ad sized to this view's width and height, or takes a ready view from the preload
 * cache, and places it centred in the container given to loadAD. A cached DspPreModel view is
 * attached directly with a fade-in and tagged with the shared listener. A network ADItemFeed is
 * loaded, cached and rendered, and onRenderSuccess adds its view. Both paths route show and click
 * through the one listener field, which reports show only once per instance. If loadAD runs before
 * the feed has cached, lazyLoad makes onCacheSuccess render it straight away.
 */
package ad.view.dsp2

import ad.AdView
import ad.AdViewFactory
import ad.BaseAdView
import ad.preload.PreloadAdCachePool
import ad.preload.dsp2.DspSdkAdProducer
import ad.repository.AdConfigManager
import ad.repository.AdEventReporter
import download.utils.AdViewUtils

import android.content.Context
import android.magic.sdk.ad.ADConfig
import android.magic.sdk.ad.ADFeedListener
import android.magic.sdk.ad.ADLoadListener
import android.magic.sdk.ad.ADParams
import android.magic.sdk.ad.ADType
import android.magic.sdk.ad.dispatch.DispatchParam
import android.magic.sdk.adItems.ADItem
import android.magic.sdk.adItems.ADItemFeed
import android.util.Log
import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.widget.FrameLayout

import com.zm.common.util.ScreenUtils

import selviria.ad.R

import kotlin.math.roundToInt

class DspSdkAd2 : BaseAdView() {

    /**
     * Feed item set once it has cached and is valid; loadAD renders it if it is ready by then.
     */
    private var mItem: ADItemFeed? = null

    /**
     * Preloaded model; when it holds a view, loadAD attaches that view and nothing is requested
     * from the network.
     */
    private var preAdView: DspSdkAdProducer.DspPreModel? = null

    private var lazyLoad = false

    private var context: Context? = null

    /**
     * Guards show reporting, so repeated show events produce one adShowCallBack and one onShow for
     * this instance.
     */
    private var showReported = false

    /**
     * Shared by the preloaded view, through a view tag, and by the network feed, through
     * setListener; a click stops reporting for the container.
     */
    private val listener = object : DspSdkListener {
        override fun onAdClicked(view: View, type: Int) {
            adClickCallBack()
            AdEventReporter.stop(container)
        }

        override fun onAdShow(view: View, type: Int) {
            if (!showReported) {
                adShowCallBack()
                showReported = true
                AdEventReporter.onShow(container)
            }
        }
    }

    override fun create(
        posId: String,
        sspName: String,
        strategyId: Int
    ): AdView {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        this.context = AdViewFactory.app
        setOptimizeEnable(false)

        // The cached path calls mustRunFun and skips both super.create and the network request.
        if (createFromPreLoad()) {
            mustRunFun()
            AdConfigManager.instance.logApplyCache(
                sspName,
                strategyId,
                session,
                level
            )
            return this
        }

        super.create(posId, sspName, strategyId)

        val adParams =
            ADParams(posId, "", ADType.feed())
        // The requested size is this view's width and height rounded to whole numbers; for
        // example, 320.4 by 50.6 becomes 320 by 51.
        adParams.setSize(Size(width.roundToInt(), height.roundToInt()))
        ADConfig.loadAd(
            adParams,
            object : ADLoadListener {
                override fun onError(code: Int, message: String) {
                    errorCode = code
                    errorMsg = message
                    adNoAdCallBack()
                    // On error the container is emptied, so no earlier content stays in place.
                    container?.removeAllViews()
                }

                override fun onNativeExpressAdLoad(ads: MutableList<out ADItem>) {
                    if (ads.isNotEmpty()) {
                        (ads[0] as ADItemFeed).also { adItem ->
                            setListener(adItem)
                            adItem.load()
                        }
                    } else {
                        errorCode = -404
                        errorMsg = "无广告数据"
                        adNoAdCallBack()
                    }
                }
            }
        )
        return this
    }

    override fun hasPreLoad(
        posId: String,
        sspName: String,
        strategyId: Int
    ): Boolean {
        if (!AdConfigManager.instance.isPreload(sspName, strategyId)) {
            return false
        }
        val model = PreloadAdCachePool.peek(posId)
        // Uses peek here, while createFromPreLoad uses take on the same pool.
        return model != null && model is DspSdkAdProducer.DspPreModel
    }

    private fun createFromPreLoad(): Boolean {
        if (AdConfigManager.instance.isPreload(sspName, strategyId)) {
            val model = PreloadAdCachePool.take(posId)
            if (model != null && model is DspSdkAdProducer.DspPreModel) {
                preAdView = model
                adState = 2
                setPreload(true)
                setTimeout(false)
                return true
            } else {
                fillOne()
            }
        }
        return false
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        val result = AdConfigManager.instance.getScript2(sspName, strategyId)
        // Reporting is bound to the container before its content is cleared below.
        result?.contentObj?.also {
            Log.d("AdFrameLayoutProxy", "action = AdManager start")
            AdEventReporter.bind(
                getOptConfig(it),
                container,
                13
            )
        }
        // The container is cleared on every path before any ad view is added.
        container.removeAllViews()

        if (preAdView?.view != null) {
            this.container = container
            container.removeAllViews()

            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            // Height is resolved from the measured height first. If the container is not measured
            // yet, its declared layout height is used, and if that is MATCH_PARENT, the parent's
            // declared height. For example, an unmeasured MATCH_PARENT container inside a parent
            // declared 600 px gives 600.
            var value = container.height
            if (value > 0) {
                //do nothing
            } else {
                value = container.layoutParams?.height ?: 0
                if (value == ViewGroup.LayoutParams.MATCH_PARENT) {
                    (container.parent as? ViewGroup)?.let {
                        value = it.layoutParams?.height ?: 0
                    }
                } else {
                    //do nothing
                }
            }
            // WRAP_CONTENT falls back to this view's height converted by dp2px. A positive pixel
            // value is used as is. Zero, or any other value, leaves the ad at WRAP_CONTENT.
            when (value) {
                ViewGroup.LayoutParams.WRAP_CONTENT -> {
                    if (height > 0) {
                        layoutParams.height = ScreenUtils.dp2px(height).roundToInt()
                    } else {
                        //do nothing
                    }
                }
                else -> {
                    if (value > 0) {
                        layoutParams.height = value
                    } else {
                        //do nothing
                    }
                }
            }
            layoutParams.gravity = Gravity.CENTER
            //复用,要移除原有view
            AdViewUtils.removeFromParent(preAdView?.view)
            // The listener reaches the preloaded view only through this tag; nothing else here
            // attaches it to that view.
            preAdView?.view?.setTag(R.id.adview_ad_listener, listener)
            container.addView(preAdView?.view, layoutParams)

            // Fades the view in from transparent to opaque over 400 ms.
            val anim = AnimationSet(true)
            val aAnim = AlphaAnimation(0.0f, 1.0f)
            aAnim.duration = 400
            anim.addAnimation(aAnim)
            preAdView?.view?.startAnimation(anim)
        } else if (mItem != null) {
            this.container = container
            container.removeAllViews()
            mItem?.render()
        } else {
            this.container = container
            // Nothing is ready yet; the container is kept for onRenderSuccess, and lazyLoad lets
            // onCacheSuccess render on arrival.
            this.lazyLoad = lazyLoad
        }
    }

    private fun setListener(adItem: ADItemFeed?) {
        adItem?.setFeedAdListener(object : ADFeedListener {

            override fun onAdCClose() {
                // Close, cache failure and dispatch only call the interface's own implementations.
                super.onAdCClose()
            }

            override fun onAdCShow(view: View, type: Int) {
                listener.onAdShow(view, type)
            }

            override fun onAdClicked(view: View, type: Int) {
                listener.onAdClicked(view, type)
            }

            override fun onCacheFail() {
                super.onCacheFail()
            }

            override fun onCacheSuccess() {
                // An item that is not valid here is ignored, with no loaded or no-ad callback.
                if (adItem.isValid()) {
                    mItem = adItem
                    adLoadedCallBack()
                    if (lazyLoad) {
                        mItem?.render()
                    }
                }
            }

            override fun onDispatch(param: DispatchParam) {
                super.onDispatch(param)
            }

            override fun onError(code: Int, message: String) {
                errorCode = code
                errorMsg = message
                adNoAdCallBack()
                container?.removeAllViews()
            }

            // A render failure reports no ad and logs it with posId as showId; the container is
            // left unchanged.
            override fun onRenderFail(view: View?, msg: String, code: Int) {
                errorCode = code
                errorMsg = msg
                adNoAdCallBack()
                AdConfigManager.instance.logRenderFail(
                    sspName,
                    strategyId,
                    showId = posId,
                    session = session,
                    level = level
                )
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                // Same height resolution as the preloaded path in loadAD, here against the stored
                // container. If loadAD has not run, that container is null, the value ends at 0
                // and the ad keeps WRAP_CONTENT.
                var value = container?.height ?: 0
                if (value > 0) {
                    //do nothing
                } else {
                    value = container?.layoutParams?.height ?: 0
                    if (value == ViewGroup.LayoutParams.MATCH_PARENT) {
                        (container?.parent as? ViewGroup)?.let {
                            value = it.layoutParams?.height ?: 0
                        }
                    } else {
                        //do nothing
                    }
                }
                when (value) {
                    ViewGroup.LayoutParams.WRAP_CONTENT -> {
                        // Qualified so it reads this view's height rather than the height
                        // parameter of onRenderSuccess.
                        if (this@DspSdkAd2.height > 0) {
                            layoutParams.height = ScreenUtils.dp2px(this@DspSdkAd2.height).roundToInt()
                        } else {
                            //do nothing
                        }
                    }
                    else -> {
                        if (value > 0) {
                            layoutParams.height = value
                        } else {
                            //do nothing
                        }
                    }
                }
                // Cleared before adding, so only the rendered view remains in the container.
                container?.removeAllViews()
                layoutParams.gravity = Gravity.CENTER
                container?.addView(view, layoutParams)
                AdConfigManager.instance.logRenderSuccess(
                    sspName,
                    strategyId,
                    posId,
                    session,
                    level
                )
            }
        })
    }

    /**
     * Show and click callbacks shared by the preloaded and rendered paths through the listener
     * field.
     */
    interface DspSdkListener {

        fun onAdClicked(view: View, type: Int)

        fun onAdShow(view: View, type: Int)

    }

}
