/*
 * Loads one native ad through IFLYNativeAd and renders it as a self-built info-feed card inside
 * the host container. create() stores the ids, starts the SDK load and keeps the returned
 * NativeDataRef in dataRef. loadAD() then renders at once, or, if the data has not arrived yet,
 * sets lazyLoad so that onAdLoaded renders later. createView() inflates the card, fills its text
 * and images, reports exposure and clicks back to the NativeDataRef, sizes the card to the host
 * and logs the render. Callbacks inherited from BaseAd report load, failure, show and click.
 */
package ad.view.ifly

import ad.Ad
import ad.AppConfig
import ad.BaseAd
import ad.repository.AdConfigManager
import ad.widget.EmptyView

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.iflytek.voiceads.IFLYNativeAd
import com.iflytek.voiceads.config.AdError
import com.iflytek.voiceads.conn.NativeDataRef
import com.iflytek.voiceads.listener.IFLYNativeListener
import com.zm.common.BaseApplication
import com.zm.common.util.ScreenUtils
import com.zm.lib.ads.R
import download.utils.loadImage

import kotlin.math.roundToInt

import magic.oaid.OaidHelper

/**
 * 自渲染信息流广告。
 */
class IFLYSelfInfoAd : BaseAd() {
    private var nativeAd: IFLYNativeAd? = null
    private var dataRef: NativeDataRef? = null
    /**
     * Set only by loadAD when the container arrives before the ad data; it makes onAdLoaded call
     * createView.
     */
    private var lazyLoad: Boolean = false

    /**
     * Does nothing while dataRef is null, so it is safe to reach from both loadAD and onAdLoaded.
     */
    private fun createView() {
        dataRef?.let { d ->
            val container = LayoutInflater.from(BaseApplication.getApp()).inflate(R.layout.ifly_info_one_ad, this.container, false) as ViewGroup
            val imgLogo: ImageView = container.findViewById(R.id.op_img_logo)
            val title: TextView = container.findViewById(R.id.op_text_title)
            val desc: TextView = container.findViewById(R.id.op_text_desc)
            val context: TextView = container.findViewById(R.id.op_text_content)
            val advertisementMark: TextView = container.findViewById(R.id.op_ad_source_mark)
            val imgPoster: ImageView = container.findViewById(R.id.op_img_poster)

            // 没有主图时取图片列表中的第一张
            var url = d.imgUrl
            val imgList = d.imgList
            // Example: imgUrl null and imgList ["a","b"] gives "a"; with both empty, url becomes
            // "" and the poster is left unloaded.
            if (url.isNullOrEmpty())
                url = if (imgList.isNullOrEmpty()) "" else imgList[0]
            if (url.isNotEmpty())
                loadImage(imgPoster, url)
            if (d.iconUrl.isNullOrEmpty())
                imgLogo.setVisibility(View.GONE)
            else
                loadImage(imgLogo, d.iconUrl)

            setText(title, d.title)
            setText(desc, d.desc)
            setText(context, d.content)
            advertisementMark.setText(d.adSourceMark)

            // Exposure and adShowCallBack fire only when the EmptyView's show() listener is
            // called, not when the card is added.
            val emptyView = EmptyView(BaseApplication.getApp(), container).also {
                it.setCall(object : EmptyView.ExposureListener {
                    override fun show() {
                        // 广告显示成功监听
                        d.onExposure(container)
                        adShowCallBack.invoke()
                    }
                })
            }

            // 上报点击
            container.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    d.onClick(v)
                    adClickCallBack.invoke()
                }
            })
            // The logo has its own listener, so taps on it do not reach the card's click handler
            // and are not counted as ad clicks.
            imgLogo.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // 显示广告推荐理由窗口
                    d.showIntroduce()
                }
            })
            container.addView(emptyView)

            this.container?.let {
                // Uses the host's measured height first. If the host is not measured yet, it falls
                // back to its layoutParams height, and for MATCH_PARENT (-1) to the parent's
                // layoutParams height. Example: an unmeasured host with height -1 inside a parent
                // of height 600 gives 600.
                var finalHeight = when {
                    it.getHeight() > 0 -> it.getHeight()
                    else -> {
                        var mH = it.layoutParams?.height ?: 0
                        if (mH == -1) {
                            val parent = it.parent
                            if (parent is ViewGroup) {
                                parent.layoutParams?.let { lp -> mH = lp.height }
                            }
                        }
                        mH
                    }
                }
                container.layoutParams.let {
                    // WRAP_CONTENT (-2) applies the `height` property, converted from dp to px,
                    // when it is positive. Any other positive value is applied directly. Zero or a
                    // remaining -1 leaves the inflated height unchanged.
                    when (finalHeight) {
                        ViewGroup.LayoutParams.WRAP_CONTENT -> {
                            if (height > 0)
                                it.height = ScreenUtils.dp2px(height).roundToInt()
                        }
                        else -> {
                            if (finalHeight > 0)
                                it.height = finalHeight
                        }
                    }
                }
            }
            this.container?.addView(container)
            // Logged after the card is added to the host, whether or not exposure has fired yet.
            AdConfigManager.logRenderSuccess(sspName, strategyId, posId, session, level)
        }
    }

    /**
     * A null or empty text hides the view instead of showing a blank line.
     */
    private fun setText(tv: TextView, text: String?) {
        text?.let {
            if (text.isEmpty())
                tv.setVisibility(View.GONE)
            else
                tv.setText(text)
        } ?: kotlin.run {
            tv.setVisibility(View.GONE)
        }
    }

    override fun create(posId: String, sspName: String, strategyId: Int): Ad {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        setOptimizeEnable(false)
        super.create(posId, sspName, strategyId)
        nativeAd = IFLYNativeAd(
            BaseApplication.getApp(),
            posId,
            object : IFLYNativeListener {
                override fun onConfirm() {
                }

                override fun onCancel() {
                }

                override fun onAdFailed(error: AdError?) {
                    // A missing error object gives code -404 and a fallback message.
                    errorCode = error?.errorCode ?: -404
                    errorMsg = error?.errorDescription ?: "未知错误"
                    adNoAdCallBack.invoke()
                }

                override fun onAdLoaded(adData: NativeDataRef?) {
                    // dataRef is stored before adLoadedCallBack, so a loadAD made from inside that
                    // callback renders at once.
                    dataRef = adData
                    if (lazyLoad) {
                        createView()
                    }
                    adLoadedCallBack.invoke()
                }
            }).apply {
            // Parameters are set before loadAd so the request carries them.
            setParameter("oaid", OaidHelper.getOaid(BaseApplication.getApp()))
            setParameter("debug_mode", AppConfig.isDebug)
            loadAd()
        }
        return this
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        // With no data yet, rendering is deferred to onAdLoaded; otherwise the card is built now.
        if (dataRef == null) {
            this.lazyLoad = true
        } else
            createView()
    }
}
