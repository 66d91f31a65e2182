/*
 * Shows one feed ad from the com.bytedance openadsdk inside a host container and reports its
 * no-ad, load, show and click events through the callbacks inherited from BaseAdView. create
 * either takes a TTFeedAd from PreloadAdCachePool or requests one asynchronously. loadAD then
 * renders it at once, or stores the container so that onFeedAdLoad can render it later when
 * lazyLoad was set. getAdView picks a layout by the ad's image mode, and bindData wires the SDK's
 * click, show and download listeners to that layout's view holder. Download listeners are tracked
 * per holder in mTTAppDownloadListenerMap, which destroy empties along with the container.
 */
package ad.view.tt

import ad.AdView
import ad.AdViewFactory
import ad.BaseAdView
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import download.utils.loadImage

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd

import selviria.ad.R

import java.util.WeakHashMap

/**
 * One instance handles one ad slot request; the state below is shared between the SDK callbacks
 * and the view-building methods, so a new request needs a new instance.
 */
class TTAdSdkAd : BaseAdView(), TTNativeAd.AdInteractionListener {
    /**
     * Assigned only in create, and only when TTAdManagerHolder.get() returns non-null; it is read
     * only right after that assignment.
     */
    private lateinit var mTTAdNative: TTAdNative
    /**
     * The ad being shown. It is filled either from the preload pool or from the first loaded ad;
     * whether it is null decides which branch loadAD takes.
     */
    private var ttFeedAd: TTFeedAd? = null
    /**
     * Weak keys; each listener holds its own holder, so the entries are removed explicitly in
     * destroy.
     */
    private val mTTAppDownloadListenerMap = WeakHashMap<AdViewHolder, TTAppDownloadListener>()
    /**
     * Nothing in this class resets this flag, so the interaction listener registered in bindData
     * fires adShowCallBack at most once per instance, even when the SDK reports several shows.
     */
    private var showReported: Boolean = false
    /**
     * Only stored when loadAD runs before an ad exists; it tells onFeedAdLoad whether to render
     * into the saved container.
     */
    private var lazyLoad = false

    /**
     * Clearing the map makes every download listener's isValid check fail, so later SDK download
     * callbacks no longer touch the destroyed views.
     */
    override fun destroy() {
        mTTAppDownloadListenerMap.clear()
        if(container != null){
            container?.removeAllViews()
        }
    }

    /**
     * 请求广告
     */
    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        // These fields are set before createFromPreLoad because it reads sspName, strategyId and
        // posId to find a cached ad.
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        if(createFromPreLoad()){
            AdConfigManager.logApplyCache(sspName, strategyId, session, level)
            return this
        }

        // super.create runs only on the network path; a cache hit returns before it.
        super.create(posId, sspName, strategyId)
        //创建TTAdNative对象,用于调用广告请求接口
        if (TTAdManagerHolder.get() != null) {
            //创建TTAdNative对象
            mTTAdNative = TTAdManagerHolder.get()!!.createAdNative(AdViewFactory.app)
            //创建广告请求参数AdSlot,具体参数含义参考文档
            val adSlot = AdSlot.Builder()
                .setCodeId(posId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(108, 80)
                .setAdCount(1) //请求广告数量
                .build()
            //请求广告，调用feed广告异步请求接口，加载到广告后，拿到广告素材自定义渲染
            mTTAdNative.loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
                // The SDK's code and message are kept so that the no-ad callback's handler can
                // read why loading failed.
                override fun onError(code: Int, message: String) {
                    errorCode = code
                    errorMsg = message
                    adNoAdCallBack.invoke()
                }

                override fun onFeedAdLoad(ads: MutableList<out TTFeedAd>?) {
                    // A null or empty result reports no ad.
                    if (ads.isNullOrEmpty()) {
                        // An empty result is reported the same way as a load error, but errorCode
                        // and errorMsg are left unchanged.
                        adNoAdCallBack.invoke()
                        return
                    }
                    // isTimeout is cleared before adLoadedCallBack so that the callback sees the
                    // load as arriving in time.
                    isTimeout = false
                    // Only the first ad is used, which matches the request's ad count of 1.
                    ttFeedAd = ads[0]
                    adLoadedCallBack.invoke()
                    // Renders here only if loadAD was called earlier without an ad and asked for
                    // lazy loading; with lazyLoad false, the loaded ad stays unrendered until
                    // loadAD is called again.
                    if(lazyLoad){
                        container?.let { it.addView(getAdView(it)) }
                        animation(container)
                    }
                }

            })
        }
        return this
    }


    /**
     * Reports whether a cached TTFeedAd exists for posId when preloading is enabled for this
     * sspName and strategy. Unlike createFromPreLoad, it uses peek rather than take and changes no
     * field of this object.
     */
    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        var preload = false
        if(AdConfigManager.isPreload(sspName, strategyId)){
            val ad = PreloadAdCachePool.peek(posId)
            preload = ad != null && ad is TTFeedAd
        }
        return preload
    }

    /**
     * Returns true only on a cache hit, after marking this instance as loaded from preload; a miss
     * while preloading is enabled calls fillOne, and a disabled preload returns false without
     * touching the pool.
     */
    private fun createFromPreLoad():Boolean {
        if (AdConfigManager.isPreload(sspName, strategyId)){
            val ad = PreloadAdCachePool.take(posId)
            if(ad != null && ad is TTFeedAd){
                ttFeedAd = ad
                // adState is set directly because a cached ad skips the load callbacks that would
                // otherwise advance it.
                adState = 2
                isPreload = true
                isTimeout = false
                return true
            }else{
                fillOne()
            }
        }
        return false
    }

    /**
     * If the ad is already here (from the cache or an earlier load), it is drawn now; otherwise
     * the container and lazyLoad are saved for onFeedAdLoad.
     */
    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        if (ttFeedAd != null) {
            // Clears whatever the container held so that only this ad's view remains.
            container.removeAllViews()
            container.addView(getAdView(container))
            animation(container)
        } else {
            this.container = container
            this.lazyLoad = lazyLoad
        }
    }



    /**
     * Fades the container from half to full opacity over 300 ms; a null container is a no-op.
     */
    private fun animation(container: View?){
        //透明度动画
        val animationSet = AnimationSet(true)
        val alphaAnimation = AlphaAnimation(0.5f, 1f)
        alphaAnimation.duration = 300
        animationSet.addAnimation(alphaAnimation)
        container?.startAnimation(animationSet)
    }


    /**
     * Dispatches on imageMode to the small, large or group layout; any other mode gets the plain
     * view from getNormalView, which binds no ad data and registers no interaction. Returns null
     * when no ad is loaded.
     */
    private fun getAdView(container: ViewGroup): View? {
        var view: View? = null
        val feedAd = ttFeedAd
        if (feedAd != null) {
            view = when (feedAd.imageMode) {
                TTAdConstant.IMAGE_MODE_SMALL_IMG -> getSmallAdView(feedAd, container)
                TTAdConstant.IMAGE_MODE_LARGE_IMG -> getLargeAdView(feedAd, container)
                TTAdConstant.IMAGE_MODE_GROUP_IMG -> getGroupAdView(feedAd, container)
                else -> getNormalView()
            }
        }
        return view
    }

    private fun getNormalView(): View {
        val mHolder = NormalViewHolder()
        // Inflated with the application context, unlike the ad layouts, which use the container's
        // context.
        val view: View = LayoutInflater.from(AdViewFactory.app).inflate(R.layout.listitem_normal, null, false)
        mHolder.idle = view.findViewById(R.id.text_idle) as TextView
        view.tag = mHolder
        return view
    }

    /**
     * 获取大图模式的广告view
     */
    private fun getLargeAdView(ad: TTFeedAd, container: ViewGroup): View {
        val mHolder = LargeAdViewHolder()
        val view: View = LayoutInflater.from(container.context).inflate(R.layout.listitem_ad_large_pic, null, false)
        mHolder.mTitle = view.findViewById(R.id.tv_listitem_ad_title) as TextView
        mHolder.mDescription = view.findViewById(R.id.tv_listitem_ad_desc) as TextView
        mHolder.mSource = view.findViewById(R.id.tv_listitem_ad_source) as TextView
        mHolder.mLargeImage = view.findViewById(R.id.iv_listitem_image) as ImageView
        mHolder.mIcon = view.findViewById(R.id.iv_listitem_icon) as ImageView
        mHolder.mCreativeButton = view.findViewById(R.id.btn_listitem_creative) as Button
        mHolder.mStopButton = view.findViewById(R.id.btn_listitem_stop) as Button
        mHolder.mRemoveButton = view.findViewById(R.id.btn_listitem_remove) as Button
        view.tag = mHolder
        bindData(view, mHolder, ad)

        // Only the first image is loaded, and only if the SDK marks it valid; an empty or null
        // list leaves the image view blank.
        if (ad.imageList != null && !ad.imageList.isEmpty()) {
            val image = ad.imageList[0]
            if (image != null && image.isValid && mHolder.mLargeImage != null) {
                loadImage(mHolder.mLargeImage!!, image.imageUrl)
            }
        }
        return view
    }

    /**
     * 获取小图模式的广告view
     */
    private fun getSmallAdView(ad: TTFeedAd, container: ViewGroup): View {
        val mHolder = SmallAdViewHolder()
        val view: View = LayoutInflater.from(container.context).inflate(R.layout.listitem_ad_small_pic, null, false)
        mHolder.mTitle = view.findViewById(R.id.tv_listitem_ad_title) as TextView
        mHolder.mSource = view.findViewById(R.id.tv_listitem_ad_source) as TextView
        mHolder.mDescription = view.findViewById(R.id.tv_listitem_ad_desc) as TextView
        mHolder.mSmallImage = view.findViewById(R.id.iv_listitem_image) as ImageView
        mHolder.mIcon = view.findViewById(R.id.iv_listitem_icon) as ImageView
        mHolder.mCreativeButton = view.findViewById(R.id.btn_listitem_creative) as Button
        mHolder.mStopButton = view.findViewById(R.id.btn_listitem_stop) as Button
        mHolder.mRemoveButton = view.findViewById(R.id.btn_listitem_remove) as Button
        view.tag = mHolder
        bindData(view, mHolder, ad)

        // As in the large layout, only the first valid image is loaded into the single image view.
        if (ad.imageList != null && !ad.imageList.isEmpty()) {
            val image = ad.imageList[0]
            if (image != null && image.isValid && mHolder.mSmallImage != null) {
                loadImage(mHolder.mSmallImage!!, image.imageUrl)
            }
        }
        return view
    }

    /**
     * 获取组图模式的广告view
     */
    private fun getGroupAdView(ad: TTFeedAd, container: ViewGroup): View {
        val mHolder = GroupAdViewHolder()
        val view: View = LayoutInflater.from(container.context).inflate(R.layout.listitem_ad_group_pic, null, false)
        mHolder.mTitle = view.findViewById(R.id.tv_listitem_ad_title) as TextView
        mHolder.mSource = view.findViewById(R.id.tv_listitem_ad_source) as TextView
        mHolder.mDescription = view.findViewById(R.id.tv_listitem_ad_desc) as TextView
        mHolder.mGroupImage1 = view.findViewById(R.id.iv_listitem_image1) as ImageView
        mHolder.mGroupImage2 = view.findViewById(R.id.iv_listitem_image2) as ImageView
        mHolder.mGroupImage3 = view.findViewById(R.id.iv_listitem_image3) as ImageView
        mHolder.mIcon = view.findViewById(R.id.iv_listitem_icon) as ImageView
        mHolder.mCreativeButton = view.findViewById(R.id.btn_listitem_creative) as Button
        mHolder.mStopButton = view.findViewById(R.id.btn_listitem_stop) as Button
        mHolder.mRemoveButton = view.findViewById(R.id.btn_listitem_remove) as Button
        view.tag = mHolder
        bindData(view, mHolder, ad)

        // All three images are loaded only when the list has at least three entries; with, say,
        // two images, none are loaded, and each image is still checked for validity on its own.
        if (ad.imageList != null && ad.imageList.size >= 3) {
            val image1 = ad.imageList[0]
            val image2 = ad.imageList[1]
            val image3 = ad.imageList[2]
            if (image1 != null && image1.isValid && mHolder.mGroupImage1 != null) {
                loadImage(mHolder.mGroupImage1!!, image1.imageUrl)
            }

            if (image2 != null && image2.isValid && mHolder.mGroupImage2 != null) {
                loadImage(mHolder.mGroupImage2!!, image2.imageUrl)
            }

            if (image3 != null && image3.isValid && mHolder.mGroupImage3 != null) {
                loadImage(mHolder.mGroupImage3!!, image3.imageUrl)
            }
        }
        return view
    }

    /**
     * 组装数据
     */
    private fun bindData(convertView: View, adViewHolder: AdViewHolder, ad: TTFeedAd) {
        //可以被点击的view, 也可以把convertView放进去意味item可被点击
        val clickViewList: MutableList<View> = ArrayList()
        // Adding the whole item makes any tap on it count as an ad click.
        clickViewList.add(convertView)
        //触发创意广告的view（点击下载或拨打电话）
        val creativeViewList: MutableList<View> = ArrayList()
        // Every layout passed here must contain the creative button; a missing one throws at this
        // line.
        creativeViewList.add(adViewHolder.mCreativeButton!!)
        //convertView必须使用ViewGroup。
        ad.registerViewForInteraction((convertView as ViewGroup), clickViewList, creativeViewList, object: TTNativeAd.AdInteractionListener {
            override fun onAdClicked(
                view: View,
                ad: TTNativeAd?
            ) {
                // Clicks with a null ad are not reported.
                if (ad != null) {
                    adClickCallBack.invoke()
                }
            }

            override fun onAdCreativeClick(
                view: View,
                ad: TTNativeAd?
            ) {
                if (ad != null) {
                    adClickCallBack.invoke()
                }
            }

            override fun onAdShow(ad: TTNativeAd?) {
                if (ad != null) {
                    // Guards against repeated show reports, as explained on showReported.
                    if(!showReported){
                        showReported = true
                        adShowCallBack.invoke()
                    }
                }
            }

        })
        adViewHolder.mTitle?.text = ad.title
        adViewHolder.mDescription?.text = ad.description
        // Falls back to a fixed label when the ad has no source text.
        adViewHolder.mSource?.text = if (ad.source != null) ad.source else "广告来源"
        ad.adLogo?.let {
            adViewHolder.mIcon?.setImageBitmap(it)
        }
        // In every branch below, the creative, stop and remove buttons are set to GONE; the
        // non-download branches only change the creative button's text.
        when (ad.interactionType) {
            TTAdConstant.INTERACTION_TYPE_DOWNLOAD -> {
                val activity = convertView.context
                // Download ads require the container's context to be an Activity, because the cast
                // fails otherwise.
                ad.setActivityForDownloadApp(activity as Activity)
                adViewHolder.mCreativeButton?.visibility = View.GONE
                adViewHolder.mStopButton?.visibility = View.GONE
                adViewHolder.mRemoveButton?.visibility = View.GONE
                // The listener is attached before the stop/remove handlers; both use the same
                // holder, so the button labels and the download controls refer to one ad.
                bindDownloadListener(adViewHolder.mCreativeButton!!, adViewHolder, ad)
                bindDownLoadStatusController(adViewHolder, ad)
            }
            TTAdConstant.INTERACTION_TYPE_LANDING_PAGE, TTAdConstant.INTERACTION_TYPE_BROWSER -> {
                adViewHolder.mCreativeButton?.visibility = View.GONE
                adViewHolder.mCreativeButton?.text = "查看详情"
                adViewHolder.mStopButton?.visibility = View.GONE
                adViewHolder.mRemoveButton?.visibility = View.GONE
            }
            TTAdConstant.INTERACTION_TYPE_DIAL -> {
                adViewHolder.mCreativeButton?.visibility = View.GONE
                adViewHolder.mCreativeButton?.text = "立即拨打"
                adViewHolder.mStopButton?.visibility = View.GONE
                adViewHolder.mRemoveButton?.visibility = View.GONE
            }
            else -> {
                adViewHolder.mCreativeButton?.visibility = View.GONE
                adViewHolder.mStopButton?.visibility = View.GONE
                adViewHolder.mRemoveButton?.visibility = View.GONE
            }
        }
    }

    private fun bindDownLoadStatusController(adViewHolder: AdViewHolder, ad: TTFeedAd) {
        // The controller is read once; if the SDK returns null, both button handlers do nothing.
        val downloadStatusController = ad.downloadStatusController
        val stopClickListener: View.OnClickListener = View.OnClickListener {
                if (downloadStatusController != null) {
                    downloadStatusController.changeDownloadStatus()
                    Log.d(TAG, "改变下载状态")
                }
            }

        adViewHolder.mStopButton?.setOnClickListener(stopClickListener)

        val removeClickListener: View.OnClickListener = View.OnClickListener {
                if (downloadStatusController != null) {
                    downloadStatusController.cancelDownload()
                    Log.d(TAG, "取消下载")
                }
            }

        adViewHolder.mRemoveButton?.setOnClickListener(removeClickListener)
    }

    /**
     * 绑定下载状态，用于状态变化时更新UI
     */
    private fun bindDownloadListener(
        adCreativeButton: Button, adViewHolder: AdViewHolder,
        ad: TTFeedAd
    ) {
        // Each callback rewrites the creative and stop button labels for one download state, but
        // only while this listener is still the one registered for the holder.
        val downloadListener: TTAppDownloadListener = object : TTAppDownloadListener {
            private fun isValid(): Boolean {
                // Identity comparison: a later bindDownloadListener for the same holder, or
                // destroy clearing the map, makes this listener stale so its callbacks return
                // early.
                return mTTAppDownloadListenerMap[adViewHolder] === this
            }

            override fun onIdle() {
                if (!isValid()) {
                    return
                }
                adCreativeButton.text = "开始下载"
                adViewHolder.mStopButton?.text = "开始下载"
            }

            override fun onDownloadActive(
                totalBytes: Long,
                currBytes: Long,
                fileName: String?,
                appName: String?
            ) {
                if (!isValid()) {
                    return
                }
                if (totalBytes <= 0L) {
                    adCreativeButton.text = "下载 0%"
                } else {
                    // Integer percentage, truncated: 2500 of 10000 bytes gives 2500 * 100 / 10000
                    // = 25, and 999 of 1000 gives 99, not 100.
                    adCreativeButton.text = "下载 " + currBytes * 100 / totalBytes + "%"
                }
                adViewHolder.mStopButton?.text = "下载中"
            }

            @SuppressLint("SetTextI18n")
            override fun onDownloadPaused(
                totalBytes: Long,
                currBytes: Long,
                fileName: String?,
                appName: String?
            ) {
                if (!isValid()) {
                    return
                }
                if (totalBytes <= 0L) {
                    // An unknown total (zero or less) shows 0 rather than dividing by zero;
                    // otherwise the same truncated percentage as onDownloadActive is used.
                    adCreativeButton.text = "下载暂停 percent: " + 0
                } else {
                    adCreativeButton.text = "下载暂停 percent: " + currBytes * 100 / totalBytes
                }
                adViewHolder.mStopButton?.text = "下载暂停"
            }

            override fun onDownloadFailed(
                totalBytes: Long,
                currBytes: Long,
                fileName: String?,
                appName: String?
            ) {
                if (!isValid()) {
                    return
                }
                adCreativeButton.text = "重新下载"
                adViewHolder.mStopButton?.text = "重新下载"
            }

            override fun onDownloadFinished(
                totalBytes: Long,
                fileName: String?,
                appName: String?
            ) {
                if (!isValid()) {
                    return
                }
                adCreativeButton.text = "点击安装"
                adViewHolder.mStopButton?.text = "点击安装"
            }

            override fun onInstalled(fileName: String?, appName: String?) {
                if (!isValid()) {
                    return
                }
                adCreativeButton.text = "点击打开"
                adViewHolder.mStopButton?.text = "点击打开"
            }
        }

        //设置下载状态监听
        ad.setDownloadListener(downloadListener)
        // Registering after setDownloadListener replaces any earlier entry for this holder, which
        // makes that earlier listener fail isValid.
        mTTAppDownloadListenerMap[adViewHolder] = downloadListener
    }

    /**
     * Class-level listener methods: clicks are reported only when a view is supplied, regardless
     * of whether the ad is null.
     */
    override fun onAdClicked(view: View?, nativeAd: TTNativeAd?) {
        if (view != null) {
            adClickCallBack.invoke()
        }
    }

    override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) {
        if (view != null) {
            adClickCallBack.invoke()
        }
    }

    /**
     * Unlike the listener in bindData, this reports every show with no showReported guard.
     */
    override fun onAdShow(nativeAd: TTNativeAd?) {
        adShowCallBack.invoke()
    }


    /**
     * Fields shared by the small, large and group layouts; bindData fills them, and any may stay
     * null except the creative button.
     */
    open class AdViewHolder {
        internal var mTitle: TextView? = null
        internal var mSource: TextView? = null
        internal var mDescription: TextView? = null
        internal var mIcon: ImageView? = null
        internal var mCreativeButton: Button? = null
        internal var mStopButton: Button? = null
        internal var mRemoveButton: Button? = null
    }

    /**
     * Does not extend AdViewHolder, so the plain view cannot go through bindData.
     */
    class NormalViewHolder {
        internal var idle : TextView? = null
    }

    class SmallAdViewHolder : AdViewHolder() {
        internal var mSmallImage: ImageView? = null
    }

    class LargeAdViewHolder : AdViewHolder() {
        internal var mLargeImage: ImageView? = null
    }

    /**
     * The three image slots are filled in list order from the ad's first three images.
     */
    class GroupAdViewHolder : AdViewHolder() {
        internal var mGroupImage1: ImageView? = null
        internal var mGroupImage2: ImageView? = null
        internal var mGroupImage3: ImageView? = null
    }

    companion object{
        private const val TAG = "TTAdSdkAd"
    }

}
