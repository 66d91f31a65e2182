/*
 * Shows a self-rendered native ad from the SDK's unified native API inside a host ViewGroup.
 * create either takes a cached ad from PreloadAdCachePool or starts a NativeUnifiedAD load. loadAD
 * renders at once when ad data exists; otherwise it stores the container and lazyLoad so that
 * onADLoaded can render later. render picks the default inflated layout or the caller's own views.
 * renderViews then wraps the target in a NativeAdContainer, fills the text and images, collects
 * click views and binds them by adPatternType. SDK events feed BaseAdView's callbacks, and destroy
 * and resume are passed to both held ad objects.
 */
package ad.view.gdt

import ad.AdView
import ad.AdViewFactory
import ad.BaseAdView
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import download.utils.AdLogger
import download.utils.CountTask
import download.utils.loadImage
import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.util.AdError
import selviria.ad.R

class GdtSdkAd2 : BaseAdView() {

    /**
     * Ad from a network load; onADLoaded keeps only the first item of the returned list.
     */
    private var mAdData: NativeUnifiedADData? = null
    /**
     * Ad taken from the preload pool; loadAD prefers it over mAdData when both are set.
     */
    private var mPreData: NativeUnifiedADData? = null
    /**
     * Single countdown shared by the media callbacks; it is bound to the count TextView only in
     * the adPatternType 2 branch and is stopped on video completion and in destroy.
     */
    private val timerTask = CountTask()
    /**
     * Stored by loadAD only when no ad data exists yet; onADLoaded renders into the saved
     * container only when this is true.
     */
    private var lazyLoad = false

    /**
     * Returns true only when preload is enabled for this sspName and strategyId and the pool hands
     * back a NativeUnifiedADData. When preload is enabled but nothing usable comes back, it calls
     * fillOne and then returns false, so create goes on to a network load.
     */
    private fun createFromPreLoad(): Boolean {
        if (AdConfigManager.instance.isPreload(sspName, strategyId)) {
            val data = PreloadAdCachePool.take(posId)
            if (data != null && data is NativeUnifiedADData) {
                mPreData = data
                adState = 2
                isPreload = true
                isTimeout = false
                return true
            }
            fillOne()
        }
        return false
    }

    /**
     * Depth-first walk that collects every descendant whose ad_self_render_click tag is Boolean
     * true. A tagged ViewGroup is added and still searched, so a tagged layout holding a tagged
     * button adds both views.
     */
    private fun loadClickView(group: ViewGroup, clickViewList: MutableList<View>) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is ViewGroup) {
                if (child.getTag(R.id.ad_self_render_click) == true) {
                    clickViewList.add(child)
                }
                loadClickView(child, clickViewList)
            } else {
                if (child.getTag(R.id.ad_self_render_click) == true) {
                    clickViewList.add(child)
                }
            }
        }
    }

    /**
     * An empty container gets the default layout. A non-empty container is treated as
     * caller-supplied views: each Int id in the container's ad_self_render_click_views tag is
     * marked clickable, and the container itself becomes the render target.
     */
    private fun render(mData: NativeUnifiedADData, container: ViewGroup) {
        if(container.childCount == 0){
            renderSelf(mData, container)
        }else{
            (container.getTag(R.id.ad_self_render_click_views) as? List<*>)?.let {
                for (id in it) {
                    if (id is Int) {
                        container.findViewById<View>(id)?.apply {
                            setTag(R.id.ad_self_render_click, true)
                        }
                    }
                }
            }
            renderViews(mData, container)
        }
    }

    private fun renderSelf(mData: NativeUnifiedADData, container: ViewGroup){
        container.removeAllViews()
        val view = LayoutInflater.from(container.context).inflate(
            R.layout.ad_default_self_render,
            container, false
        )
        // The inner parent, not the whole inflated view, is passed to renderViews, so only that
        // child gets wrapped in the NativeAdContainer; the close TextView below sits in the
        // inflated view and clears the entire host container.
        val nativeParent = view.findViewById<ViewGroup>(R.id.ad_self_render_parent)
        val close = view.findViewById<TextView>(R.id.ad_self_no).also {
            it.setOnClickListener {
                container.removeAllViews()
                adCloseCallBack.invoke()
            }
        }
        // Tagged so that loadClickView later puts this view in the click list.
        view.findViewById<TextView>(R.id.ad_self_ok).apply {
            setTag(R.id.ad_self_render_click, true)
        }
        (container.getTag(R.id.ad_self_render_click_views) as? List<*>)?.let {
            for (id in it) {
                if (id is Int) {
                    view.findViewById<View>(id)?.apply {
                        setTag(R.id.ad_self_render_click, true)
                    }
                }
            }
        }

        // The wrap in renderViews needs nativeParent to have a parent, which the inflated view
        // already provides before it is attached to the container.
        renderViews(mData, nativeParent)
        container.addView(view)
    }

    /**
     * Wraps the target view in a NativeAdContainer, shows and fills the known slots by id, builds
     * the click list and binds the ad according to adPatternType. Slots missing from the layout
     * are skipped through null-safe calls.
     */
    private fun renderViews(mData: NativeUnifiedADData, container: ViewGroup) {
        // If the container was already wrapped in a NativeAdContainer, unwrap it first
        val parentView = container.parent as View
        // Tag 1 on the parent means an earlier call inserted a wrapper. The container is moved
        // back into the grandparent at the wrapper's index, with the wrapper's layout params and
        // id, so repeated renders do not nest wrappers.
        if(parentView.getTag(R.id.ad_self_render_parent) == 1){
            (container.parent as? ViewGroup)?.apply outer@{
                val params = layoutParams
                container.id = id
                removeView(container)
                (parent as? ViewGroup)?.apply {
                    val index = indexOfChild(this@outer)
                    removeView(this@outer)
                    addView(container, index, params)
                }
            }
            parentView.setTag(R.id.ad_self_render_parent, 0)
        }
        val nativeParent = NativeAdContainer(container.context)

        // The wrapper takes the container's index, layout params and id, and the container's id is
        // cleared, so a lookup by that id now finds the wrapper. The container fills the wrapper
        // (-1 is MATCH_PARENT), and tag 1 records the wrap for the next call.
        var layoutParams: ViewGroup.LayoutParams? = null
        (container.parent as? ViewGroup)?.apply {
            layoutParams = container.layoutParams
            val index = indexOfChild(container)
            removeView(container)
            nativeParent.id = container.id
            container.id = View.NO_ID
            addView(nativeParent, index, layoutParams)
            nativeParent.addView(container, FrameLayout.LayoutParams(-1, -1))
            nativeParent.setTag(R.id.ad_self_render_parent, 1)
        }

        val adPatternType = mData.adPatternType
        val clickViewList = mutableListOf<View>()


        // Icon, title, desc, media, button and the three image views join the click list; count,
        // close and logo do not, unless close is tagged.
        val icon = container.findViewById<ImageView>(R.id.ad_self_render_icon)?.also {
            it.visibility = View.VISIBLE
            clickViewList.add(it)
        }

        val title = container.findViewById<TextView>(R.id.ad_self_render_title)?.also {
            it.visibility = View.VISIBLE
            clickViewList.add(it)
        }

        val desc = container.findViewById<TextView>(R.id.ad_self_render_desc)?.also {
            it.visibility = View.VISIBLE
            clickViewList.add(it) }

        val mediaView = container.findViewById<FrameLayout>(R.id.ad_self_render_media)?.also {
            it.visibility = View.VISIBLE
            clickViewList.add(it)
        }

        val count = container.findViewById<TextView>(R.id.ad_self_render_media_count)?.also {
            it.visibility = View.VISIBLE
        }

        val button = container.findViewById<TextView>(R.id.ad_self_render_button)?.also {
            it.visibility = View.VISIBLE
            clickViewList.add(it)
        }

        val close = container.findViewById<TextView>(R.id.ad_self_render_close)?.also {
            it.visibility = View.VISIBLE
        }

        // A close view tagged clickable becomes an ad click target. Otherwise it fires
        // adCloseCallBack and empties the wrapper.
        if(close?.getTag(R.id.ad_self_render_click) == true){
            clickViewList.add(close)
        }else{
            close?.setOnClickListener {
                adCloseCallBack.invoke()
                nativeParent.removeAllViews()
            }
        }

        val logo = container.findViewById<ImageView>(R.id.ad_self_render_logo)
        // The logo's FrameLayout params are passed to bindAdToView as the logo placement. They are
        // null if the logo view is missing or has other params, and the placeholder itself is made
        // INVISIBLE, which keeps its space.
        val logoLayout = logo?.layoutParams as? FrameLayout.LayoutParams

        container.findViewById<ImageView>(R.id.ad_self_render_logo)?.visibility = View.INVISIBLE

        icon?.let { i ->
            Glide.with(container.context)
                .load(mData.iconUrl)
                .into(i)
        }

        title?.text = mData.title

        desc?.text = mData.desc

        val image1 = container.findViewById<ImageView>(R.id.ad_self_render_image1)?.also {
            clickViewList.add(it)
        }
        val image2 = container.findViewById<ImageView>(R.id.ad_self_render_image2)?.also {
            clickViewList.add(it)
        }
        val image3 = container.findViewById<ImageView>(R.id.ad_self_render_image3)?.also {
            clickViewList.add(it)
        }

        // Adds tagged views found anywhere under the wrapper, including ids marked in render or
        // renderSelf.
        loadClickView(nativeParent, clickViewList)

        // Cleared so that a MediaView added by an earlier render is not stacked under a new one.
        mediaView?.removeAllViews()

        // Values other than 1 to 4 skip bindAdToView, so only the button text and the event
        // listener are set.
        when (adPatternType) {
            2 -> {
                // The same list is given for both list arguments of bindAdToView.
                mData.bindAdToView(
                    container.context,
                    nativeParent,
                    logoLayout,
                    clickViewList,
                    clickViewList
                )
                mediaView?.apply {
                    visibility = View.VISIBLE
                    // Count, first image and close stay hidden until playback starts. onVideoStart
                    // shows count, and onVideoCompleted or onVideoError hide count and show close.
                    count?.visibility = View.GONE
                    image1?.visibility = View.GONE
                    close?.visibility = View.GONE

                    val media = MediaView(container.context)
                    addView(media, FrameLayout.LayoutParams(-1, -1))

                    // The countdown gets videoDuration here; start, pause, resume and stop follow
                    // the matching media callbacks.
                    timerTask.bind(count)
                    timerTask.setDuration(mData.videoDuration)

                    mData.bindMediaView(media,
                        VideoOption.Builder().setAutoPlayMuted(true)
                        .setAutoPlayPolicy(1).build(),
                        object : NativeADMediaListener {
                            override fun onVideoInit() {
                                Log.d("VideoOption", "onVideoInit")
                            }

                            override fun onVideoLoading() {
                                Log.d("VideoOption", "onVideoLoading")
                            }

                            override fun onVideoReady() {
                                Log.d("VideoOption", "onVideoReady")
                            }

                            override fun onVideoLoaded(videoDuration: Int) {
                                Log.d("VideoOption", "onVideoLoaded")
                            }

                            override fun onVideoStart() {
                                timerTask.start()
                                count?.visibility = View.VISIBLE
                                close?.visibility = View.GONE
                                Log.d("VideoOption", "onVideoStart")
                            }

                            override fun onVideoPause() {
                                timerTask.pause()
                                Log.d("VideoOption", "onVideoPause")
                            }

                            override fun onVideoResume() {
                                timerTask.resume()
                                Log.d("VideoOption", "onVideoResume")
                            }

                            override fun onVideoCompleted() {
                                timerTask.stop()
                                count?.visibility = View.GONE
                                close?.visibility = View.VISIBLE
                                Log.d("VideoOption", "onVideoCompleted")
                            }

                            override fun onVideoError(error: AdError?) {
                                count?.visibility = View.GONE
                                close?.visibility = View.VISIBLE
                                Log.d("VideoOption", "onVideoError")
                            }

                            override fun onVideoStop() {
                                Log.d("VideoOption", "onVideoStop")
                            }

                            override fun onVideoClicked() {
                                Log.d("VideoOption", "onVideoClicked")
                            }
                        })
                }
            }
            // Single-image path: imgUrl goes into image1 through the loadImage helper, and the
            // media and count views are hidden.
            1, 4 -> {
                image1?.let {
                    loadImage(it, mData.imgUrl)
                }
                mediaView?.visibility = View.GONE
                count?.visibility = View.GONE
                image1?.visibility = View.VISIBLE
                mData.bindAdToView(container.context, nativeParent, logoLayout, clickViewList, clickViewList)
            }

            // Three-image path: imgList entries 0, 1 and 2 go into image1, image2 and image3 in
            // that order.
            3 -> {
                mediaView?.visibility = View.GONE
                count?.visibility = View.GONE
                image1?.apply {
                    visibility = View.VISIBLE
                    Glide.with(container.context).load(mData.imgList[0]).into(this)
                }
                image2?.apply {
                    visibility = View.VISIBLE
                    Glide.with(container.context).load(mData.imgList[1]).into(this)
                }
                image3?.apply {
                    visibility = View.VISIBLE
                    Glide.with(container.context).load(mData.imgList[2]).into(this)
                }
                mData.bindAdToView(container.context, nativeParent, logoLayout, clickViewList, clickViewList)
            }
        }
        // Sets the initial button text; onADStatusChanged below refreshes the same button.
        updateStatus(mData, button)

        // Maps SDK clicks, exposures and errors to BaseAdView callbacks. An error stores its code
        // and message before adNoAdCallBack runs.
        mData.setNativeAdEventListener(object : NativeADEventListener {
            override fun onADClicked() {
                adClickCallBack.invoke()
            }

            override fun onADError(error: AdError?) {
                errorCode = error?.errorCode
                errorMsg = error?.errorMsg
                adNoAdCallBack.invoke()
            }

            override fun onADExposed() {
                adShowCallBack.invoke()
            }

            override fun onADStatusChanged() {
                updateStatus(mData, button)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun updateStatus(mData: NativeUnifiedADData, button: TextView?) {
        if (!mData.isAppAd) {
            button?.text = "查看详情"
            return
        }
        when (mData.appStatus) {
            0 -> button?.text = "立刻下载"
            1 -> button?.text = "点击启动"
            2 -> button?.text = "立刻更新"
            4 -> button?.text = "${mData.progress}%"
            8 -> button?.text = "点击安装"
            16 -> button?.text = "下载失败，重新下载"
            else -> button?.text = "查看详情"
        }
    }

    override fun create(
        posId: String,
        sspName: String,
        strategyId: Int
    ): AdView {
        // super.create runs first so that sspName, strategyId and posId are set before
        // createFromPreLoad reads them.
        super.create(posId, sspName, strategyId)
        optimizeEnable = false
        // On a preload hit, cache use is logged and no network request is made.
        if (createFromPreLoad()) {
            AdConfigManager.instance.logApplyCache(sspName, strategyId,session,level)
            return this
        }
        val mAd = NativeUnifiedAD(AdViewFactory.app, posId,
            object : NativeADUnifiedListener {
                override fun onADLoaded(list: MutableList<NativeUnifiedADData>?) {
                    AdLogger.tag("GdtSdkAd2")
                        .log("onADLoaded : ${list?.size ?: 0}")
                    // A null or empty list counts as no ad: errorCode -404 is set and
                    // adNoAdCallBack fires.
                    if (list.isNullOrEmpty()) {
                        errorCode = -404
                        errorMsg = "广告数据为空"
                        adNoAdCallBack.invoke()
                        return
                    }
                    isTimeout = false
                    mAdData = list[0]
                    adLoadedCallBack.invoke()
                    // Reached only when loadAD ran before the data arrived and asked for lazy
                    // rendering.
                    if(lazyLoad){
                        val nContainer = container
                        val nData = mAdData
                        if (nContainer != null && nData != null) {
                            render(nData, nContainer)
                        }
                    }
                }

                override fun onNoAD(error: AdError?) {
                    errorCode = error?.errorCode
                    errorMsg = error?.errorMsg
                    adNoAdCallBack.invoke()
                }
            })
        mAd.setVideoPlayPolicy(1)
        mAd.setVideoADContainerRender(1)
        // Requests the count from the strategy script, using 1 when the count is missing or not
        // positive; count 0 gives 1 and count 3 gives 3.
        mAd.loadData(
            AdConfigManager.instance.getScript2(sspName, strategyId)?.contentObj?.count?.let {
                if (it <= 0) {
                    return@let 1
                }
                return@let it
            } ?: kotlin.run {
                return@run 1
            }
        )
        return this
    }

    /**
     * Both ad objects are destroyed, since either one may be held, and the countdown is stopped.
     */
    override fun destroy() {
        super.destroy()
        mAdData?.destroy()
        mPreData?.destroy()
        timerTask.stop()
    }

    override fun hasPreLoad(
        posId: String,
        sspName: String,
        strategyId: Int
    ): Boolean {
        // Uses peek where createFromPreLoad uses take, and checks the same preload flag and type.
        return AdConfigManager.instance.isPreload(
            sspName,
            strategyId) && (PreloadAdCachePool.peek(posId) is NativeUnifiedADData)
    }

    /**
     * Renders the preloaded ad first, then the loaded one. With neither present, it saves the
     * container and lazyLoad so that onADLoaded can render once data arrives.
     */
    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        (if (mPreData != null) mPreData else mAdData)?.let {
            render(it, container)
        } ?: kotlin.run {
            this.container = container
            this.lazyLoad = lazyLoad
        }
    }

    /**
     * Forwarded to both ad objects because either may be the one on screen.
     */
    override fun resume() {
        super.resume()
        mAdData?.resume()
        mPreData?.resume()
    }
}
