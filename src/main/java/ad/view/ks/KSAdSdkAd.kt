/*
 * Loads one KsNativeAd, taken from the preload cache or requested through the SDK load manager,
 * and renders it into a host ViewGroup. create starts the fetch and loadAD supplies the container.
 * If the ad is already present, loadAD inflates it at once; otherwise loadAD only stores the
 * container and lazyLoad flag, and the load callback attaches the view only when that flag is
 * true. getAdView picks a layout by material type and sizes it to the container, and
 * bindCommonData registers the view with the SDK so clicks and shows reach the base callbacks and
 * AdEventReporter.
 */
package ad.view.ks

import ad.AdView
import ad.AdViewFactory
import ad.BaseAdView
import ad.ac.core.material.ADMA
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import ad.repository.AdEventReporter
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zm.common.util.ScreenUtils
import com.bumptech.glide.Glide
import com.kwad.sdk.api.KsAppDownloadListener
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.kwad.sdk.api.KsScene
import selviria.ad.R
import kotlin.math.roundToInt

class KSAdSdkAd : BaseAdView() {
    /**
     * The loaded ad; null until the preload cache or the load callback fills it, and every view
     * builder reads it.
     */
    private var ksNativeAd: KsNativeAd? = null
    /**
     * Guards onAdShow so the show callback and report run once per instance even if the SDK
     * reports the show repeatedly.
     */
    private var showReported: Boolean = false
    /**
     * Set only by loadAD when it runs before an ad exists; read by the load callback to decide
     * whether to attach the view itself.
     */
    private var lazyLoad: Boolean = false

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        // Turned off on both paths, before the preload check returns.
        optimizeEnable = false
        // A cached ad skips the network request entirely, so the load listener below never runs
        // for this instance.
        if (createFromPreLoad()) {
            mustRunFun()
            AdConfigManager.instance.logApplyCache(sspName, strategyId, session, level)
            return this
        }
        super.create(posId, sspName, strategyId)
        // posId must be numeric, because toLong throws NumberFormatException otherwise.
        val scene: KsScene = KsScene.Builder(posId.toLong()).build()
        scene.adNum = 1
        // width and height are truncated toward zero, so 320.9 becomes 320.
        scene.width = width.toInt()
        scene.height = height.toInt()
        KSAdManagerHolder.getLoadManager()?.loadNativeAd(
            scene,
            object : KsLoadManager.NativeAdListener {
                // An empty or null list reports no ad and returns.
                override fun onNativeAdLoad(list: List<KsNativeAd>?) {
                    if (list.isNullOrEmpty()) {
                        adNoAdCallBack.invoke()
                        return
                    }
                    isTimeout = false
                    // Only the first entry is used, matching adNum = 1 on the scene.
                    ksNativeAd = list[0]
                    adLoadedCallBack.invoke()
                    // Reaching here with lazyLoad true means loadAD already ran and stored the
                    // container, so the view is attached now.
                    if (lazyLoad) {
                        val group = container
                        if (group != null) {
                            group.addView(getAdView(group))
                        }
                        animation(container)
                    }
                }

                override fun onError(code: Int, msg: String) {
                    errorCode = code
                    errorMsg = msg
                    adNoAdCallBack.invoke()
                }
            }
        )
        return this
    }

    /**
     * Uses peek, so the cached entry stays in the pool for createFromPreLoad to take later.
     */
    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        return if (AdConfigManager.instance.isPreload(sspName, strategyId)) {
            val event = PreloadAdCachePool.peek(posId)
            event is KsNativeAd
        } else {
            false
        }

    }

    override fun destroy() {
        // Clears only the container's children; ksNativeAd and showReported keep their values.
        container?.removeAllViews()
    }


    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        // Event reporting is bound only when a script config with content exists for this ssp and
        // strategy.
        AdConfigManager.instance.getScript2(sspName, strategyId)?.contentObj?.let { contentObj ->
            Log.d("AdFrameLayoutProxy", "action = AdManager start")
            AdEventReporter.bind(getOptConfig(contentObj), container, 8)
        }
        if (ksNativeAd != null) {
            // Clearing first keeps repeated loadAD calls from stacking several ad views in the
            // same container.
            container.removeAllViews()
            container.addView(getAdView(container))
            animation(container)
            return
        }
        // Reached only while no ad has loaded yet; the container is kept for the load callback.
        this.container = container
        this.lazyLoad = lazyLoad
    }

    private fun animation(container: View?) {
        // Fades from half to full opacity over 300 ms; a null container makes this a no-op.
        val animationSet = AnimationSet(true)
        val alpha = AlphaAnimation(0.5f, 1.0f)
        alpha.duration = 300
        animationSet.addAnimation(alpha)
        container?.startAnimation(animationSet)
    }

    private fun getAdView(container: ViewGroup): View? {
        ksNativeAd ?: return null
        val materialType = ksNativeAd?.materialType
        // 1: video, 2: single image, 3: group image, anything else: placeholder view
        val adView = when (materialType) {
            1 -> getVideoItemView(container)
            2 -> getSingleImageItemView(container)
            3 -> getGroupImageItemView(container)
            0 -> getNormalItemView(container)
            else -> getNormalItemView(container)
        }
        // Prefers the measured height, then the declared one, and for MATCH_PARENT the parent's
        // declared height. Example: unmeasured container with MATCH_PARENT inside a parent of 400
        // px gives 400.
        var containerHeight: Int
        if (container.height > 0) {
            containerHeight = container.height
        } else {
            containerHeight = container.layoutParams?.height ?: 0
            if (containerHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                containerHeight = (container.parent as? ViewGroup)?.layoutParams?.height ?: 0
            }
        }
        val layoutParams = adView.layoutParams
        // For WRAP_CONTENT the configured height, in dp, is converted to pixels; a zero or
        // negative height leaves the layout's own height untouched.
        if (containerHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            if (height > 0) {
                layoutParams.height = ScreenUtils.dp2px(height).roundToInt()
            }
        } else {
            // Negative values other than WRAP_CONTENT, such as an unresolved MATCH_PARENT, fall
            // through here and leave the height unchanged.
            if (containerHeight > 0) {
                layoutParams.height = containerHeight
            }
        }
        return adView
    }

    private fun createFromPreLoad(): Boolean {
        if (AdConfigManager.instance.isPreload(sspName, strategyId)) {
            // take removes the entry from the pool, so one cached ad serves only one instance.
            val event = PreloadAdCachePool.take(posId)
            if (event is KsNativeAd) {
                ksNativeAd = event
                // Sets the same flags the network path reaches, so callers treat a cached ad as
                // already loaded.
                adState = 2
                isPreload = true
                isTimeout = false
                return true
            } else {
                fillOne()
            }
        }
        return false
    }

    /**
     * Fills at most three slots by list position: index 0 left, 1 middle, 2 right. Entries past
     * index 2 are ignored, and an invalid entry leaves its slot empty instead of shifting later
     * images over.
     */
    fun getGroupImageItemView(container: ViewGroup): View {
        val inflater =
            LayoutInflater.from(container.context)
        val view = inflater.inflate(R.layout.native_item_group_image, container, false)
        val holder = AdGroupImageViewHolder(view)
        bindCommonData(view as ViewGroup, holder)
        ksNativeAd?.imageList?.let {
            val size = it.size
            for (i in 0 until size) {
                val image = ksNativeAd?.imageList!![i]
                if (image != null && image.isValid) {
                    when (i) {
                        0 -> {
                            Glide.with(AdViewFactory.app)
                                .load(image.imageUrl).into(holder.mAdImageLeft)
                        }
                        1 -> {
                            Glide.with(AdViewFactory.app)
                                .load(image.imageUrl).into(holder.mAdImageMid)
                        }
                        2 -> {
                            Glide.with(AdViewFactory.app)
                                .load(image.imageUrl).into(holder.mAdImageRight)
                        }
                    }
                }
            }
        }


        return view
    }

    @SuppressLint("DefaultLocale")
    fun getNormalItemView(container: ViewGroup): View {
        val inflater =
            LayoutInflater.from(container.context)
        val view = inflater.inflate(R.layout.native_item_normal, container, false)
        val holder = NormalViewHolder(view)
        holder.textView.text = "没有广告"

        return view
    }

    /**
     * The SDK video view is attached only if it has no parent, because adding a view that already
     * has one throws IllegalStateException.
     */
    fun getVideoItemView(container: ViewGroup): View {
        val inflater =
            LayoutInflater.from(container.context)
        val view = inflater.inflate(R.layout.native_item_video, container, false)
        val holder = AdVideoViewHolder(view)
        bindCommonData(view as ViewGroup, holder)

        val videoView = ksNativeAd?.getVideoView(container.context, false)
        if (videoView != null && videoView.parent == null) {
            holder.mAdVideoContainer.removeAllViews()
            holder.mAdVideoContainer.addView(videoView)
        }

        return view
    }

    fun getSingleImageItemView(container: ViewGroup): View {
        val inflater =
            LayoutInflater.from(container.context)
        val view = inflater.inflate(R.layout.native_item_single_image, container, false)
        val holder = AdSingleImageViewHolder(view)
        bindCommonData(view as ViewGroup, holder)
        // Only the first image is shown; an empty list or an invalid first image leaves the image
        // view blank.
        if (ksNativeAd?.imageList != null && ksNativeAd?.imageList!!.isNotEmpty()) {
            val image = ksNativeAd?.imageList!![0]
            if (image != null && image.isValid) {
                Glide.with(AdViewFactory.app)
                    .load(image.imageUrl).into(holder.mAdImage)
            }
        }


        return view
    }

    /**
     * Registers the whole inflated view as the single click target, then fills the text and app or
     * web section from the ad. The listener's ksNativeAd parameter shadows the field of the same
     * name.
     */
    private fun bindCommonData(convertView: ViewGroup, holder: AdBaseViewHolder) {
        val clickViews = ArrayList<View>()
        clickViews.add(convertView)
        val ad = ksNativeAd
        ad?.registerViewForInteraction(
            convertView,
            clickViews,
            object : KsNativeAd.AdInteractionListener {
                override fun onAdClicked(view: View, ksNativeAd: KsNativeAd?) {
                    if (ksNativeAd != null) {
                        adClickCallBack.invoke()
                        AdEventReporter.onInteract(container)
                    }
                }

                override fun onAdShow(ksNativeAd: KsNativeAd?) {
                    if (ksNativeAd != null && !showReported) {
                        // Material is extracted just before the first show callback so it is set
                        // when that callback runs.
                        material = ADMA.extractMaterial(ksNativeAd, ADMA.materialType())
                        showReported = true
                        adShowCallBack.invoke()
                        AdEventReporter.onShow(container)
                    }
                }

                override fun handleDownloadDialog(dialogListener: DialogInterface.OnClickListener?): Boolean {
                    return false
                }
            })

        holder.mAdDes.text = ksNativeAd?.adDescription

        ksNativeAd?.appScore
        ksNativeAd?.appDownloadCountDes

        // Any value other than 1 or 2 leaves both containers at the visibility their layout
        // defines.
        val interactionType = ksNativeAd?.interactionType

        // 2: web page ad, 1: app download ad
        when (interactionType) {
            2 -> {
                holder.mH5Desc.text = ksNativeAd?.adDescription
                holder.mH5OpenBtn.text = ksNativeAd?.actionDescription
                holder.mAppContainer.visibility = View.GONE
                holder.mH5Container.visibility = View.VISIBLE
            }
            1 -> {
                // An empty or null icon URL hides the icon rather than leaving an empty image
                // slot.
                if (TextUtils.isEmpty(ksNativeAd?.appIconUrl)) {
                    holder.mAppIcon.visibility = View.GONE
                } else {
                    holder.mAppIcon.visibility = View.VISIBLE
                    Glide.with(AdViewFactory.app).load(ksNativeAd?.appIconUrl).into(holder.mAppIcon)
                }
                holder.mAppName.text = ksNativeAd?.appName
                holder.mAppDesc.text = ksNativeAd?.adDescription
                holder.mAppDownloadBtn.text = ksNativeAd?.actionDescription
                // The download listener is bound only for app ads, since only their button shows
                // download state.
                bindDownloadListener(holder)
                holder.mAppContainer.visibility = View.VISIBLE
                holder.mH5Container.visibility = View.GONE
            }
        }

        holder.mDislikeBtn.setOnClickListener {
        }
    }


    /**
     * Rewrites the download button text as the SDK reports download state; onIdle restores the
     * ad's own action text.
     */
    private fun bindDownloadListener(holder: AdBaseViewHolder) {
        val adDownloadListener: KsAppDownloadListener = object : KsAppDownloadListener {
            override fun onDownloadFinished() {
                holder.mAppDownloadBtn.text = "立即安装"
            }

            override fun onIdle() {
                holder.mAppDownloadBtn.text = ksNativeAd?.actionDescription
            }

            override fun onDownloadFailed() {
            }

            override fun onInstalled() {
                holder.mAppDownloadBtn.text = "立即打开"
            }

            override fun onDownloadStarted() {
                holder.mAppDownloadBtn.text = "开始下载"
            }

            override fun onProgressUpdate(percent: Int) {
                // The percent is shown as a fraction of 100, so 42 becomes "42/100".
                holder.mAppDownloadBtn.text = String.format("%s/100", percent)
            }
        }
        ksNativeAd?.setDownloadListener(adDownloadListener)
    }


    /**
     * Looks up the ids shared by the video, single-image and group-image layouts, so each layout
     * given to it must contain all of them.
     */
    open class AdBaseViewHolder(convertView: View) {
        internal var mAdDes: TextView
        internal var mAppContainer: ViewGroup
        internal var mAppIcon: ImageView
        internal var mAppName: TextView
        internal var mAppDesc: TextView
        internal var mAppDownloadBtn: TextView
        internal var mH5Container: ViewGroup
        internal var mH5Desc: TextView
        internal var mH5OpenBtn: TextView
        internal var mDislikeBtn: ImageView

        init {
            mAdDes = convertView.findViewById(R.id.ad_desc)

            mAppContainer = convertView.findViewById(R.id.ad_download_container)
            mAppIcon = convertView.findViewById(R.id.app_icon)
            mAppName = convertView.findViewById(R.id.app_title)
            mAppDesc = convertView.findViewById(R.id.app_desc)
            mAppDownloadBtn = convertView.findViewById(R.id.app_download_btn)

            mH5Container = convertView.findViewById(R.id.ad_h5_container)
            mH5Desc = convertView.findViewById(R.id.h5_desc)
            mH5OpenBtn = convertView.findViewById(R.id.h5_open_btn)

            mDislikeBtn = convertView.findViewById(R.id.ad_dislike)

        }
    }

    /**
     * Adds the one image slot used by getSingleImageItemView.
     */
    class AdSingleImageViewHolder(convertView: View) : AdBaseViewHolder(convertView) {
        internal var mAdImage: ImageView

        init {
            mAdImage = convertView.findViewById(R.id.ad_image)
        }
    }

    /**
     * Adds the three image slots filled by list position in getGroupImageItemView.
     */
    class AdGroupImageViewHolder(convertView: View) : AdBaseViewHolder(convertView) {
        internal var mAdImageLeft: ImageView
        internal var mAdImageMid: ImageView
        internal var mAdImageRight: ImageView

        init {
            mAdImageLeft = convertView.findViewById(R.id.ad_image_left)
            mAdImageMid = convertView.findViewById(R.id.ad_image_mid)
            mAdImageRight = convertView.findViewById(R.id.ad_image_right)
        }
    }

    /**
     * Adds the frame that receives the SDK video view.
     */
    class AdVideoViewHolder(convertView: View) : AdBaseViewHolder(convertView) {
        internal var mAdVideoContainer: FrameLayout

        init {
            mAdVideoContainer = convertView.findViewById(R.id.video_container)
        }
    }

    /**
     * Does not extend AdBaseViewHolder, since the placeholder layout has none of the shared ids.
     */
    class NormalViewHolder(convertView: View) {
        internal var textView: TextView = convertView.findViewById(R.id.tv)
    }

    companion object {
        private const val TAG = "KSAdSdkAd"
    }


}
