/*
 * Loads one native ad from the KS SDK for a placement and renders it into a caller's ViewGroup,
 * using either a default inflated layout or views the caller already placed there. create first
 * tries a prepared ad from PreloadAdCachePool when preload is enabled for the ssp and strategy;
 * otherwise it requests one through the load manager. loadAD renders at once if an ad is already
 * held; if not, it stores the container and lazy flag so the load callback can render later.
 * Rendering looks up views by fixed resource ids, collects the clickable ones, registers them with
 * the SDK and fills the media area according to the material type.
 */
package ad.view.ks

import ad.AdView
import ad.AdViewFactory
import ad.BaseAdView
import ad.ac.core.material.ADMA
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import ad.repository.AdEventReporter
import download.utils.CountTask
import download.utils.loadImage
import android.content.DialogInterface
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.kwad.sdk.api.KsAppDownloadListener
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.kwad.sdk.api.KsScene
import selviria.ad.R

/**
 * 自渲染
 */
class KSAdSdkAd2 : BaseAdView() {

    /**
     * Set only by loadAD when no ad is held yet; when true, onNativeAdLoad renders into the stored
     * container as soon as the ad arrives.
     */
    private var lazyLoad = false

    /**
     * The single ad this instance shows, taken from the preload pool or from the first load
     * result. renderViews reads icon, download state, registration and images from this field
     * rather than from its argument, so both must be the same ad.
     */
    private var ksNativeAd: KsNativeAd? = null

    /**
     * Makes the show callback, material extraction and show report happen once per instance even
     * if the SDK calls onAdShow again.
     */
    private var showReported = false

    /**
     * Fades from half to full opacity over 300 ms; a null container does nothing. Used only after
     * the lazy render in the load callback.
     */
    private fun animation(container: View?) {
        val animSet = AnimationSet(true)
        val alpha = AlphaAnimation(0.5f, 1.0f)
        alpha.duration = 300
        animSet.addAnimation(alpha)
        container?.startAnimation(animSet)
    }

    /**
     * Bound to the media count text for video ads. It starts when playback starts and stops when
     * playback completes or on destroy.
     */
    val timerTask = CountTask()

    /**
     * 监听下载和安装过程，更新UI
     */
    private fun bindDownloadListener(button: TextView) {
        // Mirrors the download state on the action button; for example, progress 42 shows
        // "42/100". A failed download leaves the last text unchanged.
        val listener = object : KsAppDownloadListener {
            override fun onIdle() {
                button.text = ksNativeAd?.actionDescription
            }

            override fun onDownloadFailed() {
            }

            override fun onInstalled() {
                button.text = "立即打开"
            }

            override fun onDownloadFinished() {
                button.text = "立即安装"
            }

            override fun onProgressUpdate(progress: Int) {
                button.text = String.format("%s/100", progress)
            }

            override fun onDownloadStarted() {
                button.text = "开始下载"
            }
        }
        // Registered on ksNativeAd, not on the button's ad; if no ad is held, nothing is
        // registered.
        ksNativeAd?.setDownloadListener(listener)
    }

    /**
     * Returns true only when preload is enabled and the pool yields a KsNativeAd, which it marks
     * as state 2, preloaded and not timed out. When preload is enabled but the pool has no
     * suitable ad, it calls fillOne and returns false so create goes on to a network load.
     */
    private fun createFromPreLoad(): Boolean {
        val support = AdConfigManager.instance.isPreload(
            sspName, strategyId
        )
        if (support) {
            val prepared = PreloadAdCachePool.take(posId)
            if (prepared != null && prepared is KsNativeAd) {
                ksNativeAd = prepared
                setAdState(2)
                setPreload(true)
                setTimeout(false)
                return true
            } else {
                fillOne()
            }
        }
        return false
    }

    /**
     * Depth-first walk that adds every descendant tagged true under ad_self_render_click. A tagged
     * ViewGroup is added before its own children are searched, and a null group has a child count
     * of 0, so nothing is added.
     */
    private fun loadClickView(viewGroup: ViewGroup?, clickView: MutableList<View>) {
        val childCount = viewGroup?.childCount ?: 0
        for (i in 0 until childCount) {
            val childView = viewGroup?.getChildAt(i)
            if (childView is ViewGroup) {
                if (childView.getTag(R.id.ad_self_render_click) == true) {
                    clickView.add(childView)
                }
                loadClickView(childView, clickView)
            } else {
                if (childView?.getTag(R.id.ad_self_render_click) == true) {
                    clickView.add(childView)
                }
            }
        }
    }

    /**
     * An empty container gets the default layout. A non-empty one is treated as the caller's own
     * layout: each Int id in its ad_self_render_click_views tag that resolves to a view is marked
     * clickable, and non-Int entries or ids that are not found are skipped.
     */
    private fun render(mData: KsNativeAd, container: ViewGroup) {
        if (container.childCount == 0) {
            renderSelf(mData, container)
        } else {
            val clickViews = container.getTag(R.id.ad_self_render_click_views)
            if (clickViews is List<*>) {
                clickViews.forEach {
                    if (it is Int) {
                        val view = container.findViewById<View>(it)
                        if (view != null) {
                            view.setTag(R.id.ad_self_render_click, true)
                        }
                    }
                }
            }
            renderViews(mData, container)
        }
    }

    /**
     * Clears the container and inflates the default layout without attaching it. The ok button is
     * tagged so its clicks go through the SDK, while the no button removes the ad and calls the
     * close callback.
     */
    private fun renderSelf(mData: KsNativeAd, container: ViewGroup) {
        container.removeAllViews()
        val selfView = LayoutInflater.from(container.context)
            .inflate(R.layout.ad_default_self_render, container, false)
        val contentParent = selfView.findViewById<ViewGroup>(R.id.ad_self_render_parent)
        selfView.findViewById<TextView>(R.id.ad_self_ok)
            .setTag(R.id.ad_self_render_click, true)
        selfView.findViewById<TextView>(R.id.ad_self_no).setOnClickListener {
            container.removeAllViews()
            adCloseCallBack.invoke()
        }
        // Ids are resolved inside the inflated layout because the container was just emptied.
        val clickViews = container.getTag(R.id.ad_self_render_click_views)
        if (clickViews is List<*>) {
            clickViews.forEach {
                if (it is Int) {
                    val view = selfView.findViewById<View>(it)
                    if (view != null) {
                        view.setTag(R.id.ad_self_render_click, true)
                    }
                }
            }
        }
        // Runs before addView, so the reparent step in renderViews sees the content parent's
        // parent inside selfView rather than the outer container.
        renderViews(mData, contentParent)
        container.addView(selfView)
    }

    private fun renderViews(mData: KsNativeAd, container: ViewGroup) {
        // The container must have a parent, because a null parent makes this cast throw. When that
        // parent is tagged 1, the wrapper is replaced: the container takes the wrapper's id and
        // layout params and is inserted at the wrapper's index in the grandparent.
        if ((container.parent as View).getTag(R.id.ad_self_render_parent) == 1) {
            val temp = container.parent
            if (temp is ViewGroup) {
                val layoutParams = temp.layoutParams
                container.id = temp.id
                temp.removeView(container)
                val parent = temp.parent
                if (parent is ViewGroup) {
                    val index = parent.indexOfChild(temp)
                    parent.removeView(temp)
                    parent.addView(container, index, layoutParams)
                }
            }
        }

        val materialType = mData.materialType

        // Views passed to registerViewForInteraction; each standard element found in the layout is
        // added.
        val clicks = mutableListOf<View>()

        val ad_self_render_icon = container.findViewById<ImageView>(R.id.ad_self_render_icon)
        ad_self_render_icon?.visibility = View.VISIBLE
        ad_self_render_icon?.let {
            clicks.add(it)
        }

        val ad_self_render_title = container.findViewById<TextView>(R.id.ad_self_render_title)
        ad_self_render_title?.visibility = View.VISIBLE
        ad_self_render_title?.let {
            clicks.add(it)
        }

        val ad_self_render_desc = container.findViewById<TextView>(R.id.ad_self_render_desc)
        ad_self_render_desc?.visibility = View.VISIBLE
        ad_self_render_desc?.let {
            clicks.add(it)
        }

        val ad_self_render_media = container.findViewById<FrameLayout>(R.id.ad_self_render_media)
        ad_self_render_media?.visibility = View.VISIBLE
        ad_self_render_media?.let {
            clicks.add(it)
        }

        // The countdown text is shown but never added to the clickable list.
        val ad_self_render_media_count =
            container.findViewById<TextView>(R.id.ad_self_render_media_count)
        ad_self_render_media_count?.visibility = View.VISIBLE

        val ad_self_render_button = container.findViewById<TextView>(R.id.ad_self_render_button)
        ad_self_render_button?.visibility = View.VISIBLE
        ad_self_render_button?.let {
            clicks.add(it)
        }

        val ad_self_render_close = container.findViewById<TextView>(R.id.ad_self_render_close)
        ad_self_render_close?.visibility = View.VISIBLE
        // A close view tagged clickable becomes an SDK click target; otherwise it closes the ad
        // locally.
        if (ad_self_render_close?.getTag(R.id.ad_self_render_click) == true) {
            clicks.add(ad_self_render_close)
        } else {
            ad_self_render_close?.setOnClickListener {
                adCloseCallBack.invoke()
                container.removeAllViews()
            }
        }

        val interactionType = mData.interactionType

        ad_self_render_button?.text = mData.actionDescription

        ad_self_render_desc?.text = mData.adDescription

        // INVISIBLE rather than GONE, so the icon keeps its space when the ad has no icon URL.
        if (TextUtils.isEmpty(ksNativeAd?.appIconUrl)) {
            ad_self_render_icon?.visibility = View.INVISIBLE
        } else if (ad_self_render_icon != null) {
            ad_self_render_icon.visibility = View.VISIBLE
            Glide.with(AdViewFactory.app)
                .load(ksNativeAd?.appIconUrl)
                .into(ad_self_render_icon)
        }

        // Unlike the other lookups, this one is not null-checked, so the layout must contain
        // ad_self_render_logo.
        container.findViewById<ImageView>(R.id.ad_self_render_logo)
            .apply {
                setImageResource(R.drawable.ksad_ad_label_gray2)
                setBackgroundColor(Color.WHITE)
            }

        // interactionType 1 (app download) hides the title and lets the action button show download
        // progress. Any other type shows the app name as the title.
        if (interactionType == 1) {
            ad_self_render_title?.visibility = View.INVISIBLE
            ad_self_render_button?.let {
                bindDownloadListener(it)
            }
        } else {
            ad_self_render_title?.visibility = View.VISIBLE
            ad_self_render_title?.text = mData.appName
        }

        // Cleared on every render so a repeat render does not stack a second video view.
        ad_self_render_media?.removeAllViews()

        // image1 is clickable whatever the material type.
        val ad_self_render_image1 = container.findViewById<ImageView>(R.id.ad_self_render_image1)
        if (ad_self_render_image1 != null) {
            clicks.add(ad_self_render_image1)
        }

        // Tagged descendants are appended after the standard elements.
        loadClickView(container, clicks)

        ksNativeAd?.registerViewForInteraction(container, clicks, object :
            KsNativeAd.AdInteractionListener {
            override fun handleDownloadDialog(listener: DialogInterface.OnClickListener?): Boolean {
                return false
            }

            override fun onAdShow(ad: KsNativeAd?) {
                if (ad != null && !showReported) {
                    // Material is extracted only at the first show.
                    material = ADMA.extractMaterial(ad, ADMA.materialType())
                    showReported = true
                    adShowCallBack.invoke()
                    AdEventReporter.onShow(container)
                }
            }

            // Every click is forwarded and reported; unlike show, clicks are not de-duplicated.
            override fun onAdClicked(view: View, ad: KsNativeAd?) {
                if (ad != null) {
                    adClickCallBack.invoke()
                    AdEventReporter.onInteract(container)
                }
            }
        })

        // Per the inline comments, 1 is video, 2 is a single image and 3 is a group of images; any
        // other type leaves the media area empty.
        when (materialType) {
            // 视频
            1 -> {
                // The video view is detached from any previous parent before it is added, and
                // removeAllViews clears that old parent's other children too.
                val videoView = ksNativeAd?.getVideoView(container.context, false)
                (videoView?.parent as? ViewGroup)?.removeAllViews()
                if (videoView != null && ad_self_render_media != null) ad_self_render_media.addView(
                    videoView
                )
                timerTask.bind(ad_self_render_media_count)
                // Converts seconds to milliseconds; for example, 15 becomes 15000.
                timerTask.setDuration(mData.videoDuration * 1000)
                // The close view is hidden during playback and shown again on completion or error.
                mData.setVideoPlayListener(object : KsNativeAd.VideoPlayListener {
                    override fun onVideoPlayComplete() {
                        timerTask.stop()
                        ad_self_render_media_count?.visibility = View.GONE
                        ad_self_render_close?.visibility = View.VISIBLE
                    }

                    override fun onVideoPlayError(what: Int, extra: Int) {
                        ad_self_render_media_count?.visibility = View.GONE
                        ad_self_render_close?.visibility = View.VISIBLE
                    }

                    override fun onVideoPlayStart() {
                        timerTask.start()
                        ad_self_render_media_count?.visibility = View.VISIBLE
                        ad_self_render_close?.visibility = View.GONE
                    }
                })
            }
            // 单图
            2 -> {
                // image1 is hidden first and shown only when the first image is valid. The media
                // frame and countdown are hidden for this type.
                ad_self_render_image1?.visibility = View.GONE
                val imageList = mData.imageList
                if (!imageList.isNullOrEmpty()) {
                    // The emptiness check reads mData's list, while the image itself is read from
                    // ksNativeAd's list.
                    val ksImage = ksNativeAd?.imageList?.get(0)
                    if (ksImage?.isValid == true) {
                        ad_self_render_image1?.visibility = View.VISIBLE
                        ad_self_render_image1?.let { loadImage(it, ksImage.imageUrl) }
                    }
                }
                ad_self_render_media?.visibility = View.GONE
                ad_self_render_media_count?.visibility = View.GONE
            }
            // 组图
            3 -> {
                // Up to three images map by index to image1, image2 and image3; any further images
                // are ignored, and an invalid entry leaves its slot as the layout had it.
                ksNativeAd?.imageList?.forEachIndexed { index, ksImage ->
                    if (ksImage?.isValid == true) {
                        if (index == 0) {
                            container.findViewById<ImageView>(R.id.ad_self_render_image1)
                                ?.apply {
                                    visibility = View.VISIBLE
                                    Glide.with(container.context)
                                        .load(ksImage.imageUrl)
                                        .into(this)
                                }
                        } else if (index == 1) {
                            container.findViewById<ImageView>(R.id.ad_self_render_image2)
                                ?.apply {
                                    visibility = View.VISIBLE
                                    Glide.with(container.context)
                                        .load(ksImage.imageUrl)
                                        .into(this)
                                }
                        } else if (index == 2) {
                            container.findViewById<ImageView>(R.id.ad_self_render_image3)
                                ?.apply {
                                    visibility = View.VISIBLE
                                    Glide.with(container.context)
                                        .load(ksImage.imageUrl)
                                        .into(this)
                                }
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * On a preload hit it returns right away, without super.create or a network request. Otherwise
     * it calls super.create and loads a single ad.
     */
    override fun create(
        posId: String,
        sspName: String,
        strategyId: Int
    ): AdView {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        // Optimization is turned off for this ad type.
        setOptimizeEnable(false)

        if (createFromPreLoad()) {
            mustRunFun()
            AdConfigManager.instance.logApplyCache(sspName, strategyId, session, level)
            return this
        } else {
            super.create(posId, sspName, strategyId)
        }

        // posId must be numeric; toLong throws for any other text.
        val adScene = KsScene.Builder(posId.toLong()).build()
        adScene.adNum = 1
        // Sizes are truncated to Int; for example, 320.7 becomes 320.
        adScene.width = width.toInt()
        adScene.height = height.toInt()
        // If the load manager is null, the request is skipped, so neither the loaded nor the no-ad
        // callback fires.
        KSAdManagerHolder.getLoadManager()?.loadNativeAd(adScene, object :
            KsLoadManager.NativeAdListener {
            override fun onNativeAdLoad(adList: List<KsNativeAd>?) {
                // A null or empty result is reported as error -404.
                if (adList == null || adList.isEmpty()) {
                    errorCode = -404
                    errorMsg = "广告数据为空"
                    adNoAdCallBack.invoke()
                } else {
                    setTimeout(false)
                    // Only the first ad is used, which matches adNum = 1.
                    val ad = adList[0]
                    ksNativeAd = ad
                    adLoadedCallBack.invoke()
                    // Renders only when loadAD ran before the ad arrived, and only after the
                    // loaded callback has fired.
                    if (lazyLoad) {
                        container?.let {
                            render(ad, it)
                        }
                        animation(container)
                    }
                }
            }

            override fun onError(code: Int, msg: String) {
                errorCode = code
                errorMsg = msg
                adNoAdCallBack.invoke()
            }
        })
        return this
    }

    /**
     * Stops only the countdown timer.
     */
    override fun destroy() {
        timerTask.stop()
    }

    /**
     * Makes the same preload check as createFromPreLoad but uses peek instead of take and never
     * calls fillOne.
     */
    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        val feature = AdConfigManager.instance.isPreload(sspName, strategyId)
        if (feature) {
            val ad = PreloadAdCachePool.peek(posId)
            return ad != null && ad is KsNativeAd
        }
        return false
    }

    /**
     * With an ad already held, it renders at once; otherwise the container and flag are kept for
     * onNativeAdLoad.
     */
    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        ksNativeAd?.let {
            render(it, container)
        } ?: run {
            this.container = container
            this.lazyLoad = lazyLoad
        }
    }

    companion object {
        private const val TAG = "KSAdSdkAd"
    }
}
