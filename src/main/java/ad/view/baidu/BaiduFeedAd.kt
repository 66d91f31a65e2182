/*
 * Shows a Baidu native feed ad inside a host container, using either a response taken from the
 * preload cache pool or one from a fresh BaiduNativeManager request. create picks the source.
 * onNativeLoad stores the fetched response and, if loadAD already ran with lazyLoad set, inflates
 * the response straight into the container. loadAD prefers the preloaded response over the fetched
 * one; if it has neither, it only records lazyLoad so the view is added once the load arrives.
 * Rendering picks a three-image or single-image layout, binds text, clicks and exposure reporting
 * to the base callbacks, and sizes the view from the container's height.
 */
package ad.view.baidu

import ad.AdView
import ad.AdViewFactory
import ad.BaseAdView
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import download.utils.AdLogger

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.widget.ImageView
import android.widget.TextView

import com.zm.common.util.ScreenUtils
import com.baidu.mobad.feeds.BaiduNativeManager
import com.baidu.mobad.feeds.NativeErrorCode
import com.baidu.mobad.feeds.NativeResponse
import com.bumptech.glide.Glide

import java.util.ArrayList

import kotlin.math.roundToInt

import selviria.ad.R

class BaiduFeedAd : BaseAdView(), BaiduNativeManager.NativeLoadListener {

    private val TAG = BaiduFeedAd::class.java.simpleName
    /**
     * Set by loadAD only when no response exists yet; onNativeLoad reads it to decide whether to
     * render into the container itself.
     */
    private var lazyLoad = false
    /**
     * Response from the live request; loadAD falls back to it when preNativeAd is null.
     */
    private var bdNativeAd: NativeResponse? = null
    /**
     * Response taken from the preload cache pool in createFromPreLoad; loadAD checks it before
     * bdNativeAd.
     */
    private var preNativeAd: NativeResponse? = null

    override fun onNativeLoad(p0: MutableList<NativeResponse>?) {
        AdLogger.tag(TAG).log("BaiduFeedAd onNativeLoad")
        // A null or empty list does nothing here, and only the first response is kept, so no
        // loaded callback fires for an empty result.
        if (p0.isNullOrEmpty().not()) {
            setTimeout(false)
            bdNativeAd = p0!![0]
            adLoadedCallBack.invoke()
            if (lazyLoad) {
                // Runs only when loadAD came before the response; the view is appended to the base
                // class's container without clearing it first.
                container?.addView(getAdView(container!!, p0[0]))
                animation(container)
            }
        }
    }

    /**
     * Only logged; adNoAdCallBack is invoked from onLoadFail alone.
     */
    override fun onNativeFail(p0: NativeErrorCode?) {
        AdLogger.tag(TAG).log("BaiduFeedAd onNativeFail")
    }

    override fun onVideoDownloadFailed() {
        AdLogger.tag(TAG).log("BaiduFeedAd onVideoDownloadFailed")
    }

    override fun onLpClosed() {
        AdLogger.tag(TAG).log("BaiduFeedAd onLpClosed")
    }

    override fun onVideoDownloadSuccess() {
        AdLogger.tag(TAG).log("BaiduFeedAd onVideoDownloadSuccess")
    }

    override fun onLoadFail(p0: String?, p1: String?) {
        AdLogger.tag(TAG).log("BaiduFeedAd onLoadFail")
        // p1 holds the code and p0 the message; a null code stays null, while non-numeric text
        // makes toInt throw NumberFormatException.
        errorCode = p1?.toInt()
        errorMsg = p0
        adNoAdCallBack.invoke()
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)

        // A preloaded response wins over a fetched one; with neither, only lazyLoad is stored and
        // onNativeLoad renders later.
        when {
            preNativeAd != null -> {
                // Clears any earlier content so the container holds just this ad view.
                container.removeAllViews()
                container.addView(getAdView(container, preNativeAd!!))
                animation(container)
            }
            bdNativeAd != null -> {
                container.removeAllViews()
                container.addView(getAdView(container, bdNativeAd!!))
                animation(container)
            }
            else -> {
                this.lazyLoad = lazyLoad
            }
        }
    }

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        isOptimizeEnable = false

        // createFromPreLoad reads sspName, strategyId and posId, so they must be assigned above
        // before it is called.
        if (createFromPreLoad()) {
            mustRunFun()
            AdConfigManager
                .logApplyCache(sspName, strategyId, session, level)
        } else {
            super.create(posId, sspName, strategyId)
            // The listener is this object, so onNativeLoad, onLoadFail and the other callbacks
            // above receive the result.
            BaiduNativeManager(AdViewFactory.app, posId).loadFeedAd(null, this)
        }
        return this
    }

    /**
     * Uses peek, whereas createFromPreLoad uses take, and it skips the isAdAvailable check, so
     * true here does not guarantee createFromPreLoad succeeds.
     */
    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        if (AdConfigManager.isPreload(sspName, strategyId)) {
            val cacheAd = PreloadAdCachePool.peek(posId)
            if (cacheAd is NativeResponse) {
                return true
            }
        }
        return false
    }

    private fun createFromPreLoad(): Boolean {
        if (AdConfigManager.isPreload(sspName, strategyId)) {
            // The taken entry is not put back, so an unavailable or non-NativeResponse entry is
            // dropped, fillOne runs and create falls back to a live request.
            val cacheAd = PreloadAdCachePool.take(posId)
            if (cacheAd is NativeResponse) {
                if (cacheAd.isAdAvailable(AdViewFactory.app)) {
                    preNativeAd = cacheAd
                    setAdState(2)
                    setPreload(true)
                    setTimeout(false)
                    return true
                }
            }
            // Also reached when the pool has nothing for posId, because a null value is not a
            // NativeResponse.
            fillOne()
        }
        return false
    }

    /**
     * Fades the container from 50% to full opacity over 300 ms; a null container skips the
     * animation.
     */
    private fun animation(container: View?) {
        val animationSet = AnimationSet(true)
        val alphaAnimation = AlphaAnimation(0.5f, 1.0f)
        alphaAnimation.duration = 300
        animationSet.addAnimation(alphaAnimation)
        container?.startAnimation(animationSet)
    }

    private fun getAdView(container: ViewGroup, nrAd: NativeResponse): View {
        AdLogger.tag(TAG).log(NativeResponse.MaterialType.values().toString())
        var adView: View = judgeView(container, nrAd)
        // Uses the measured height when the container has been laid out; before layout it is 0, so
        // the requested layout height is used instead.
        val height = if (container.height > 0) {
            container.height
        } else {
            val cl = container.layoutParams
            // A container without layout params counts as height 0, which later leaves the ad
            // view's own height unchanged.
            var layoutHeight = cl?.height ?: 0
            // a MATCH_PARENT container takes the height of its parent
            if (layoutHeight == -1) {
                val parentView = container.parent as? ViewGroup
                // The parent's height is taken as is, so it can itself be -1, -2 or a pixel value.
                parentView?.layoutParams?.let { layoutHeight = it.height }
            }
            layoutHeight
        }
        // The view was inflated against the container without being attached, so it already
        // carries layout params generated by that container.
        val lp = adView.layoutParams
        // WRAP_CONTENT uses the configured height, given in dp
        if (height == -2) {
            if (getHeight() > 0) {
                lp.height = ScreenUtils.dp2px(getHeight()).roundToInt()
            }
        } else if (height > 0) {
            lp.height = height
        }
        return adView
    }

    private fun judgeView(container: ViewGroup, nrAd: NativeResponse): View {
        // Three or more picture URLs select the three-image layout; two, one, none or a null list
        // select the single-image layout.
        val view = if (nrAd.multiPicUrls != null && nrAd.multiPicUrls.size > 2) {
            getGroupImageItemView(container, nrAd)
        } else {
            getSingleImageItemView(container, nrAd)
        }
        return view
    }

    private fun getSingleImageItemView(container: ViewGroup, nrAd: NativeResponse): View {
        val inflate =
            LayoutInflater.from(container.context)
                .inflate(R.layout.native_item_single_image, container, false)
        val inflate1: AdSingleImageViewHolder
        inflate1 = AdSingleImageViewHolder(inflate)

        // The layout's root must be a ViewGroup, or this cast throws.
        bindCommonData(inflate as ViewGroup, inflate1, nrAd)

        // A null imageUrl leaves the main image empty, while the logo is always requested.
        if (nrAd.imageUrl != null) {
            val imgUrl = nrAd.imageUrl
            Glide.with(AdViewFactory.app).load(imgUrl).into(inflate1.mAdImage)
        }
        Glide.with(AdViewFactory.app).load(nrAd.baiduLogoUrl).into(inflate1.icon)
        inflate1.adTag.visibility = View.VISIBLE
        return inflate
    }

    private fun getGroupImageItemView(v: ViewGroup, nrAd: NativeResponse): View {
        val inflate: View =
            LayoutInflater.from(v.context).inflate(R.layout.native_item_group_image, v, false)
        val vh = AdGroupImageViewHolder(inflate as ViewGroup)
        bindCommonData(inflate, vh, nrAd)
        Glide.with(AdViewFactory.app).load(nrAd.baiduLogoUrl).into(vh.icon)
        vh.adTag.visibility = View.VISIBLE
        val urls = nrAd.multiPicUrls
        // Only indexes 0 to 2 fill image views; later URLs match no branch, and null entries leave
        // their slot empty.
        if (urls != null && urls.isNotEmpty() && urls.size > 2) {
            for (i in 0 until urls.size) {
                val url = urls[i]
                if (null == url) {
                    continue
                }

                when (i) {
                    0 -> {
                        Glide.with(AdViewFactory.app).load(url).into(vh.mAdImageLeft)
                    }
                    1 -> {
                        Glide.with(AdViewFactory.app).load(url).into(vh.mAdImageMid)
                    }
                    2 -> {
                        Glide.with(AdViewFactory.app).load(url).into(vh.mAdImageRight)
                    }
                }
            }
        }
        return inflate
    }

    private fun bindCommonData(v: ViewGroup, vh: AdBaseViewHolder, nrAd: NativeResponse) {
        val clickViews: MutableList<ViewGroup> = ArrayList()
        clickViews.add(v)
        vh.mAdDes.text = nrAd.desc
        // The view with id icon reports logo clicks, while a click anywhere else on the root goes
        // through handleClick.
        setUnionLogoClick(v, R.id.icon, nrAd)
        v.setOnClickListener { nrAd.handleClick(v) }
        // Routes the SDK's click and exposure reports to adClickCallBack and adShowCallBack;
        // union-logo and status-change events are ignored.
        nrAd.registerViewForInteraction(v, object : NativeResponse.AdInteractionListener {
            override fun onAdClick() {
                AdLogger.tag(TAG).log("onAdClick")
                adClickCallBack.invoke()
            }

            override fun onAdUnionClick() {
            }

            override fun onADExposed() {
                AdLogger.tag(TAG).log("onADExposed")
                adShowCallBack.invoke()
            }

            override fun onADStatusChanged() {
            }
        })

        //下载类广告、非下载类广告替换文案
        if (isDownloadAd(nrAd)) {
            // The download variant shows the package name as the app title and desc as its text;
            // the H5 variant below shows the title instead.
            vh.mAppName.text = nrAd.appPackage
            vh.mAppDesc.text = nrAd.desc
            vh.mAppDownloadBtn.text = "立即下载"
            //显示下载view、隐藏H5 view
            vh.mAppContainer.visibility = View.VISIBLE
            vh.mH5Container.visibility = View.GONE
        } else {
            vh.mH5Desc.text = nrAd.title
            vh.mH5OpenBtn.text = "查看详情"
            //显示H5 view、隐藏下载view
            vh.mAppContainer.visibility = View.GONE
            vh.mH5Container.visibility = View.VISIBLE
        }
        // The dislike button gets an empty listener, so tapping it changes nothing.
        vh.mDislikeBtn.setOnClickListener {
        }
    }

    private fun isDownloadAd(nrAd: NativeResponse): Boolean {
        // An ad counts as a download ad only when all four fields are non-empty; if any is null or
        // empty, the H5 block is shown.
        return (!TextUtils.isEmpty(nrAd.appVersion) && !TextUtils.isEmpty(nrAd.publisher)
                && !TextUtils.isEmpty(nrAd.appPrivacyLink) && !TextUtils.isEmpty(
            nrAd.appPermissionLink))
    }

    /**
     * Looks up its views when constructed, so the inflated single-image layout must contain
     * ad_image, icon and ad_tag.
     */
    class AdSingleImageViewHolder(convertView: View) : AdBaseViewHolder(convertView) {

        var mAdImage: ImageView = convertView.findViewById(R.id.ad_image)
        var icon: ImageView = convertView.findViewById(R.id.icon)
        var adTag: TextView = convertView.findViewById(R.id.ad_tag)

    }

    class AdGroupImageViewHolder(convertView: View) : AdBaseViewHolder(convertView) {

        var mAdImageLeft: ImageView
        var mAdImageMid: ImageView
        var mAdImageRight: ImageView
        var icon: ImageView
        var adTag: TextView

        init {
            // Each lookup is cast to ImageView, so a view of another type under these ids throws
            // ClassCastException.
            mAdImageLeft = convertView.findViewById<View>(R.id.ad_image_left) as ImageView
            mAdImageMid = convertView.findViewById<View>(R.id.ad_image_mid) as ImageView
            mAdImageRight = convertView.findViewById<View>(R.id.ad_image_right) as ImageView
            icon = convertView.findViewById<ImageView>(R.id.icon)
            adTag = convertView.findViewById<TextView>(R.id.ad_tag)
        }
    }

    /**
     * Holds the views that both layouts share and that bindCommonData fills; each layout must
     * contain every id listed here.
     */
    open class AdBaseViewHolder(convertView: View) {

        var mAdDes: TextView = convertView.findViewById(R.id.ad_desc)
        var mAppContainer: ViewGroup = convertView.findViewById(R.id.ad_download_container)
        var mAppIcon: ImageView = convertView.findViewById(R.id.app_icon)
        var mAppName: TextView = convertView.findViewById(R.id.app_title)
        var mAppDesc: TextView = convertView.findViewById(R.id.app_desc)
        var mAppDownloadBtn: TextView = convertView.findViewById(R.id.app_download_btn)

        var mH5Container: ViewGroup = convertView.findViewById(R.id.ad_h5_container)
        var mH5Desc: TextView = convertView.findViewById(R.id.h5_desc)
        var mH5OpenBtn: TextView = convertView.findViewById(R.id.h5_open_btn)

        var mDislikeBtn: ImageView = convertView.findViewById(R.id.ad_dislike)

    }

    /**
     * Looks the id up inside the given ad view, so the click only applies to that inflated item.
     */
    private fun setUnionLogoClick(convertView: View, id: Int, nrAd: NativeResponse) {
        convertView.findViewById<View>(id)
            .setOnClickListener { nrAd.unionLogoClick() }
    }
}
