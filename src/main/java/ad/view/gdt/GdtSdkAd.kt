/*
 * Loads a GDT native unified ad for one placement and renders it into a layout the caller
 * supplies. create either takes a matching ad object from the preload cache pool or starts a
 * network load. loadAD renders whichever ad is already held; if none has arrived yet, it stores
 * the container and the lazy flag, and the load callback renders later. renderViews wraps the
 * container in the SDK's NativeAdContainer, fills the icon, text and image views, binds them as
 * click targets and forwards exposure, click and error events to the base class callbacks.
 */
package ad.view.gdt

import ad.AdView
import ad.AdViewFactory
import ad.BaseAdView
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import download.utils.AdLogger

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.util.AdError

import selviria.ad.R

/**
 * 类描述： 广点通自渲染广告
 * @see AdView
 *
 */
class GdtSdkAd : BaseAdView() {
    /**
     * Holds the ad from a network load; mPreData holds the one taken from the preload pool, and
     * loadAD renders mPreData first when both are set.
     */
    private var mAdData: NativeUnifiedADData? = null
    private var mPreData: NativeUnifiedADData? = null
    /**
     * Set by loadAD only when no ad is held yet; onADLoaded reads it to decide whether to render
     * as soon as data arrives.
     */
    private var lazyLoad = false

    /**
     * Returns true only when preload is enabled for this sspName and strategyId and the pool
     * yields a NativeUnifiedADData, which marks this view as preloaded, sets adState to 2 and
     * clears the timeout.
     */
    private fun createFromPreLoad(): Boolean {
        if (AdConfigManager.instance.isPreload(sspName, strategyId)) {
            PreloadAdCachePool.take(posId)?.let {
                if (it is NativeUnifiedADData) {
                    mPreData = it
                    adState = 2
                    isPreload = true
                    isTimeout = false
                    return true
                }
            }
            // Reached when preload is on but the pool gave nothing or another type; the result
            // stays false, so create goes on to a network load.
            fillOne()
        }
        return false
    }

    private fun renderViews(mData: NativeUnifiedADData, container: ViewGroup) {
        // Unwrap a NativeAdContainer left over from a previous render
        val layout = container.parent as? NativeAdContainer
        // Puts the container back in the wrapper's slot with the wrapper's id and layout params,
        // so the block below wraps it again from a clean state.
        if (layout != null) {
            val layoutParams = layout.layoutParams
            container.id = layout.id
            layout.removeView(container)
            val parentGroup = layout.parent as? ViewGroup
            if (parentGroup != null) {
                val indexOfChild = parentGroup.indexOfChild(layout)
                parentGroup.removeView(layout)
                parentGroup.addView(container, indexOfChild, layoutParams)
            }
        }
        // The SDK needs the ad views inside a NativeAdContainer, so wrap the container if necessary
        val nativeContainer = if (container.parent is NativeAdContainer) {
            container.parent as NativeAdContainer
        } else if (container is NativeAdContainer) {
            container
        } else {
            // The new wrapper takes over the container's id, index and layout params in the
            // parent, while the container's id becomes -1 and it fills the wrapper with
            // match_parent size.
            val wrapper = NativeAdContainer(container.context)
            val parentGroup = container.parent as? ViewGroup
            if (parentGroup != null) {
                val lp = container.layoutParams
                val index = parentGroup.indexOfChild(container)
                parentGroup.removeView(container)
                wrapper.id = container.id
                container.id = -1
                parentGroup.addView(wrapper, index, lp)
                wrapper.addView(container, FrameLayout.LayoutParams(-1, -1))
            }
            wrapper
        }
        // Chooses the image slots: 1 or 4 load imgUrl into image1, 3 loads imgList entries 0 to 2
        // into image1 to image3, and any other value loads no main image.
        val adPatternType = mData.adPatternType
        val clickViews = ArrayList<View>()
        val iconView = container.findViewById<ImageView>(R.id.self_render_icon)
        if (iconView != null) {
            clickViews.add(iconView)
        }
        val titleView = container.findViewById<TextView>(R.id.self_render_title)
        if (titleView != null) {
            clickViews.add(titleView)
        }
        val descView = container.findViewById<TextView>(R.id.self_render_desc)
        if (descView != null) {
            clickViews.add(descView)
        }
        val logoView = container.findViewById<ImageView>(R.id.self_render_logo)
        // The logo is not a click view; its params go to bindAdToView only if they are FrameLayout
        // params, otherwise null is passed.
        val logoLayoutParams = logoView?.layoutParams as? FrameLayout.LayoutParams

        iconView?.apply {
            Glide.with(container.context).load(mData.iconUrl).into(this)
        }
        titleView?.apply {
            this.text = mData.title
        }
        descView?.apply {
            this.text = mData.desc
        }

        if (adPatternType == 1 || adPatternType == 4) {
            val imageView = container.findViewById<ImageView>(R.id.self_render_image1)
            imageView?.let {
                clickViews.add(it)
                Glide.with(container.context).load(mData.imgUrl).into(it)
            }
        } else if (adPatternType == 3) {
            val imageView1 = container.findViewById<ImageView>(R.id.self_render_image1)
            imageView1?.let {
                Glide.with(container.context).load(mData.imgList[0]).into(it)
                clickViews.add(it)
            }
            val imageView2 = container.findViewById<ImageView>(R.id.self_render_image2)
            imageView2?.let {
                Glide.with(container.context).load(mData.imgList[1]).into(it)
                clickViews.add(it)
            }
            val imageView3 = container.findViewById<ImageView>(R.id.self_render_image3)
            imageView3?.let {
                Glide.with(container.context).load(mData.imgList[2]).into(it)
                clickViews.add(it)
            }
        }
        // Binding happens after every present view is filled and added to clickViews, and the
        // event listener is attached after binding.
        mData.bindAdToView(container.context, nativeContainer, logoLayoutParams, clickViews)
        mData.setNativeAdEventListener(object : NativeADEventListener {
            override fun onADExposed() {
                adShowCallBack.invoke()
            }

            override fun onADStatusChanged() {

            }

            override fun onADClicked() {
                adClickCallBack.invoke()
            }

            override fun onADError(error: AdError?) {
                errorCode = error?.errorCode
                errorMsg = error?.errorMsg
                adNoAdCallBack.invoke()
            }
        })
    }

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        // The super call comes first because createFromPreLoad and the load below read posId,
        // sspName and strategyId from the base class.
        super.create(posId, sspName, strategyId)
        optimizeEnable = false
        if (createFromPreLoad()) {
            // A cached ad means no network request is made; logApplyCache records that the cache
            // was used.
            AdConfigManager.instance.logApplyCache(sspName, strategyId, session, level)
            return this
        }
        val ad = NativeUnifiedAD(
            AdViewFactory.app,
            posId,
            object : NativeADUnifiedListener {
                override fun onADLoaded(adList: List<NativeUnifiedADData>?) {
                    AdLogger.tag("GdtSdkAd").log("onADLoaded : ${adList?.size ?: 0}")
                    // An empty or null list reports no ad and leaves timeout unchanged.
                    if (adList.isNullOrEmpty()) {
                        adNoAdCallBack.invoke()
                        return
                    }
                    // Only the first ad in the list is kept. With lazyLoad set, rendering needs
                    // the container saved by loadAD; if loadAD has not run yet, it renders later
                    // because mAdData is now set.
                    isTimeout = false
                    mAdData = adList[0]
                    adLoadedCallBack.invoke()
                    if (lazyLoad) {
                        val group = container ?: return
                        val data = mAdData ?: return
                        renderViews(data, group)
                    }
                }

                override fun onNoAD(error: AdError?) {
                    errorCode = error?.errorCode
                    errorMsg = error?.errorMsg
                    adNoAdCallBack.invoke()
                }
            }
        )
        val script = AdConfigManager.instance.getScript2(sspName, strategyId)
        // A missing script or count, or a count of zero or less, requests 1 ad; for example, a
        // count of 3 requests 3. Only adList[0] is used either way.
        val cacheCount = script?.contentObj?.count ?: 1
        val adCount = if (cacheCount > 0) cacheCount else 1
        ad.loadData(adCount)
        return this
    }

    override fun destroy() {
        super.destroy()
        // Both ad objects are released, whichever path filled them.
        mAdData?.destroy()
        mPreData?.destroy()
    }

    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        if (AdConfigManager.instance.isPreload(sspName, strategyId)) {
            // Uses peek on the same pool that createFromPreLoad reads with take, and reports true
            // only for a NativeUnifiedADData entry.
            val obj = PreloadAdCachePool.peek(posId) ?: return false
            return obj is NativeUnifiedADData
        }
        return false
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        // With no data held, the container and flag are stored for onADLoaded. If lazyLoad is
        // false, a later arrival is not rendered there.
        when {
            mPreData != null -> mPreData
            mAdData != null -> mAdData
            else -> null
        }?.let {
            renderViews(it, container)
        } ?: run {
            this.container = container
            this.lazyLoad = lazyLoad
        }
    }

    override fun resume() {
        super.resume()
        // Forwards resume to whichever ad objects are held.
        mAdData?.resume()
        mPreData?.resume()
    }

}
