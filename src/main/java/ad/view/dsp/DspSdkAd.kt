/*
 * Shows a DSP image-and-title feed ad inside a caller's container. create either takes a preloaded
 * View from the pool, whose tag carries its ImageAd, or requests a feed ad and inflates a
 * large-picture layout with the ad's title and main image. loadAD starts the container event
 * reporter when a script config exists, clears the container, and renders the preloaded or loaded
 * view. If neither is ready, it stores the container and lazyLoad so the load callback renders
 * later. render sizes the view, fades it in, reports "show", builds material and fires the show
 * callbacks. onClick reports "click" and hands off to doClick.
 */
package ad.view.dsp

import ad.AdView
import ad.AdViewFactory
import ad.ac.material.adma.ADMA
import ad.dsp.DspAdNative
import ad.dsp.DspAdRequest
import ad.dsp.FeedAdListener
import ad.dsp.data.ImageAd
import ad.dsp.repository.DspReportHelper
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import ad.repository.AdContainerHelper
import download.utils.loadImage
import ad.view.link.LinkBCAdView
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.android.sdk.lib.common.util.ScreenUtils
import kotlin.math.roundToInt
import selviria.ad.R

class DspSdkAd : LinkBCAdView(), View.OnClickListener {
    private lateinit var mAdNative: DspAdNative
    private var context: Context? = null
    private var adView: View? = null
    private var data: ImageAd? = null
    private var lazyLoad = false
    private var preAdView: View? = null
    /**
     * Any View in the pool counts as a hit. A missing entry, or one that is not a View, calls
     * fillOne and returns false.
     */
    private fun createFromPreLoad(): Boolean {
        if (AdConfigManager.instance.isPreload(sspName, strategyId)) {
            val data = PreloadAdCachePool.takeAd(posId)
            if (data != null && data is View) {
                preAdView = data
                adState = 2
                preload = true
                timeout = false
                return true
            }
            fillOne()
        }
        return false
    }

    /**
     * Picks a pixel height for the ad view. It uses the container's measured height if positive,
     * otherwise its layout height, and for MATCH_PARENT it uses the parent's layout height. For
     * example, an unmeasured WRAP_CONTENT container with this.height 250 gets dpToPx(250) rounded,
     * which is 750 px at density 3. A resolved 0 or MATCH_PARENT leaves the image at WRAP_CONTENT.
     */
    private fun render(view: View?, container: ViewGroup?) {
        container?.removeAllViews()
        view?.setOnClickListener(this)
        val lpImg =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        var height = 0
        if (container?.height ?: 0 > 0) {
            height = container?.height ?: 0
        } else {
            height = container?.layoutParams?.height ?: 0
            if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                height = (container?.parent as? ViewGroup)?.layoutParams?.height ?: height
            }
        }
        when (height) {
            ViewGroup.LayoutParams.WRAP_CONTENT -> {
                if (this.height > 0) {
                    lpImg.height = ScreenUtils.instance.dpToPx(this.height).roundToInt()
                }
            }
            else -> {
                if (height > 0) {
                    lpImg.height = height
                }
            }
        }
        lpImg.gravity = Gravity.CENTER
        container?.addView(view, lpImg)
        // A 400 ms fade from transparent to opaque.
        val set = AnimationSet(true)
        val al = AlphaAnimation(0f, 1f)
        al.duration = 400
        set.addAnimation(al)
        view?.startAnimation(set)
        // Any field may be null when data is null. The fields are passed through as they are.
        DspReportHelper.instance.report(
            "show",
            sspName,
            strategyId,
            "dsp_tuwen",
            data?.report_data,
            data?.codeId,
            data?.response,
            data?.plan_id,
            request = data?.request
        )
        material = ADMA.instance.buildMaterial(data, ADMA.instance.imageType())
        adShowCallBack()
        AdContainerHelper.AdEventReporter.onAdShown(container)
    }

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        context = AdViewFactory.instance.getContext()
        optimizeEnable = false
        if (createFromPreLoad()) {
            // The preload path skips the base create and the network request.
            mustRunFun()
            AdConfigManager.instance.logApplyCache(sspName, strategyId, session, level)
            return this
        }
        super.create(posId, sspName, strategyId)
        val adRequest = DspAdRequest(posId, sspName, strategyId)
        mAdNative = DspAdNative(AdViewFactory.instance.getContext())
        mAdNative.loadFeedAd(adRequest, object : FeedAdListener {
            override fun onError(errCode: Int, errMessage: String) {
                errorCode = errCode
                errorMsg = errMessage
                adNoAdCallBack()
                // Reports the failure against whatever container is set at this point. That may be
                // none if loadAD has not run yet.
                AdContainerHelper.AdEventReporter.onAdFailed(container)
            }

            override fun onFeedAdLoad(ad: ImageAd) {
                data = ad
                // landing_page is copied before adLoadedCallBack so the callback can read it.
                landing_page = data?.landing_page
                adLoadedCallBack()
                data?.run {
                    // 加载广告模板
                    val inflater = LayoutInflater.from(context)
                    // The layout is inflated without a parent. render attaches it later with its
                    // own layout params.
                    adView = inflater.inflate(R.layout.link_ad_large_pic, null, false)
                    val title = adView?.findViewById<TextView>(R.id.ad_title)
                    val img = adView?.findViewById<ImageView>(R.id.ad_large_img)
                    title?.text = this.title
                    img?.apply { loadImage(img, this@run.main_img) }
                }
                // Set only when loadAD ran before this load finished. container was stored by that
                // call.
                if (lazyLoad) {
                    render(adView, container)
                }
            }
        })
        return this
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        val script = AdConfigManager.instance.getScript2(sspName, strategyId)
        script?.contentObj?.run {
            Log.d("AdFrameLayoutProxy", "action = AdManager start")
            // Starts container event reporting only when a script config with content exists for
            // this slot.
            AdContainerHelper.AdEventReporter.start(getOptConfig(this), container, 10)
        }
        container.removeAllViews()
        if (preAdView != null) {
            // The preloaded view is expected to carry its ImageAd as its tag. The ImageAd supplies
            // the report fields and the landing page.
            data = preAdView?.tag as ImageAd
            landing_page = data?.landing_page
            this.container=container
            render(preAdView, container)
            return
        }
        if (data != null) {
            this.container=container
            render(adView, container)
        } else {
            this.container=container
            // Nothing is ready yet. The stored container and lazyLoad let onFeedAdLoad render
            // later.
            this.lazyLoad = lazyLoad
        }
    }

    /**
     * Any cached View passes, which matches the type check in createFromPreLoad.
     */
    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        return AdConfigManager.instance.isPreload(sspName, strategyId) && PreloadAdCachePool.peekAd(posId) is View
    }
    override fun onClick(v: View?) {
        DspReportHelper.instance.report(
            "click",
            sspName,
            strategyId,
            "dsp_tuwen",
            data?.report_data,
            data?.codeId,
            data?.response,
            data?.plan_id,
            request = data?.request
        )
        // The click is reported before doClick hands off with this class and its label.
        doClick(v, "zmdsp_zhike_tuwen", DspSdkAd::class)
    }
}
