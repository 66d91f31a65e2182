/*
 * Shows a template ad: a ready-made view, either preloaded or built by getLargeAdView from a
 * requested record, is placed in the host's container with a fade-in and made clickable. create
 * reuses a preloaded view when there is one. Otherwise it builds an SDK object and requests an ad;
 * when the answer arrives it is parsed and renderView is built from it. loadAD renders whichever
 * view is ready, restoring the record and SDK object from a preloaded view's tags. If no view is
 * ready, it keeps the container so that onReceiveAd can render when lazyLoad is true. render sizes
 * the view from the container, reports exposure and show, and wires the click.
 */
package selviria.ad.tuia.view

import ad.AdView
import ad.AdViewFactory
import ad.AdViewProxy
import ad.view.tuia.getLargeAdView
import ad.ac.core.material.ADMA
import ad.repository.AdConfigManager
import download.utils.AdConstants
import com.zm.common.util.ScreenUtils

import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.widget.FrameLayout

import com.mediamain.android.view.FoxCustomerTm
import com.mediamain.android.view.bean.FoxResponseBean
import com.mediamain.android.view.bean.MessageData
import com.mediamain.android.view.interfaces.FoxNsTmListener

import selviria.ad.tuia.R

/**
 * 类说明：模版样式
 */
class TemplateAdView : AdViewProxy() {
    /**
     * SDK object used for the request and for exposure and click reports. For a preloaded view,
     * loadAD takes it from that view's tag.
     */
    private var customerTm: FoxCustomerTm? = null
    /**
     * Record behind the shown view. render reads it for the material and for click handling, so
     * without it a click does nothing.
     */
    private var adData: FoxResponseBean.DataBean? = null

    //预加载广告视图
    private var preloadedView: View? = null

    //请求成功后生成的广告视图
    private var renderView: View? = null

    //是否延迟加载，为true的时候，则在onReceiveAd中进行渲染
    private var lazyLoad = false
    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        setSspName(sspName)
        setStrategyId(strategyId)
        setPosId(posId)
        setOptimizeEnable(false)
        // A preloaded view skips super.create and the network request. Its record and SDK object
        // are read from tags later, in loadAD.
        preloadedView = getFromPreLoad() as View?
        preloadedView?.let {
            mustRunFun()
            reportCache()
            return this
        }
        super.create(posId, sspName, strategyId)

        customerTm = FoxCustomerTm(AdViewFactory.instance.app) //传入上下文

        customerTm?.setAdListener(object : FoxNsTmListener {
            override fun onReceiveAd(result: String?) {
                // A null or empty result, or one with no ad in it, is told as no ad.
                if (result?.isNotEmpty() == true) {
                    val dataBean = AdConfigManager.instance.getGson().fromJson(result,
                        FoxResponseBean.DataBean::class.java)
                    if (dataBean != null) {
                        adLoadedCallBack()
                        adData = dataBean
                    } else {
                        adNoAdCallBack()
                        return
                    }

                    // The view is built as soon as data arrives, so a later loadAD can render it
                    // even when lazyLoad was false.
                    renderView = getLargeAdView(adData)

                    if (lazyLoad) {
                        container?.removeAllViews()
                        render(renderView, container)
                    }
                } else {
                    adNoAdCallBack()
                }
            }

            override fun onFailedToReceiveAd(code: Int, msg: String?) {
                Log.d("TuiaSdkAd", "onFailedToReceiveAd==$msg")
                // Error fields are set before adNoAdCallBack, so they are filled when that
                // callback runs.
                errorCode = code
                errorMsg = "TuiaSdkAd onFailedToReceiveAd $msg"
                adNoAdCallBack()
                stopOpt()

            }

            override fun onAdActivityClose(closeMsg: String?) {
                //activity关闭监听
                Log.d("TuiaTemplateAd", closeMsg ?: "")

            }

            override fun onAdMessage(messageData: MessageData?) {
                //消息提示
            }
        })

        val insData = AdConstants.userId.toString()

        // posId must parse as an Int, otherwise toInt throws.
        customerTm!!.loadAd(posId.toInt(), insData)
        return this
    }

    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        return hasPreLoad(
            posId,
            sspName,
            strategyId,
            View::class.java
        )
    }

    /**
     * 加载广告，将广告视图添加到容器
     */
    override fun loadAD(
        container: ViewGroup,
        lazyLoad: Boolean
    ) {
        super.loadAD(container, lazyLoad)
        startOpt(9)
        // The first matching case wins. A preloaded view comes first, and tags adview_ad_data1 and
        // adview_ad_data2 restore the record and SDK object only when their types match. Next is a
        // view already built by onReceiveAd; with neither, the container and lazyLoad wait for the
        // answer.
        if (preloadedView != null) {
            setContainer(container)
            //有缓存，直接显示
            val cachedData: Any? = preloadedView?.getTag(R.id.adview_ad_data1)
            if (cachedData != null && cachedData is FoxResponseBean.DataBean) {
                adData = cachedData
            }
            val cachedTm: Any? = preloadedView?.getTag(R.id.adview_ad_data2)
            if (cachedTm != null && cachedTm is FoxCustomerTm) {
                customerTm = cachedTm
            }
            render(preloadedView, container)
        } else if (renderView != null) {
            setContainer(container)
            render(renderView, container)
        } else {
            setContainer(container)
            //无缓存，当view加载后再渲染
            this.lazyLoad = lazyLoad
        }
    }

    private fun render(
        view: View?,
        container: ViewGroup?
    ) {
        if (container != null) {
            container.removeAllViews()
        }
        var containerHeight = 0
        var containerLp: ViewGroup.LayoutParams?
        val lp: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Worked cases for the height: a laid-out container 600 px tall gives 600, and an
        // unmeasured one with layout height 300 gives 300. A layout height of MATCH_PARENT falls
        // back to the parent's layout height, and WRAP_CONTENT uses the inherited height in dp,
        // converted by dp2px, when that height is positive. Any other result, such as MATCH_PARENT
        // again, leaves the view at WRAP_CONTENT.
        if (container != null && container.height > 0) {
            containerHeight = container.height
        } else {
            containerLp = container?.layoutParams
            if (containerLp != null) {
                containerHeight = containerLp.height

                if (containerHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                    val parent: ViewParent? = container?.parent
                    if (parent != null && parent is ViewGroup) {
                        containerLp = parent.layoutParams
                        if (containerLp != null) {
                            containerHeight = containerLp.height
                        }
                    }
                }
            }
        }
        if (containerHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            if (height > 0) {
                lp.height = ScreenUtils.dp2px(height).toInt()
            }
        } else if (containerHeight > 0) {
            lp.height = containerHeight
        }
        lp.gravity = Gravity.CENTER
        container?.addView(view, lp)
        // The view fades from transparent to opaque over 400 ms, and exposure is reported to the
        // SDK right after the view is added.
        val animationSet = AnimationSet(true)
        val alphaAnimation = AlphaAnimation(0f, 1f)
        alphaAnimation.duration = 400
        animationSet.addAnimation(alphaAnimation)
        view?.startAnimation(animationSet)
        customerTm?.adExposed()

        ADMA.extractMaterial(adData, ADMA.materialType()).apply {
            material = this
        }
        startOptShow()
        adShowCallBack()
        // A click needs the SDK object and a non-null activityUrl. It reports the click, opens the
        // page, calls adClickCallBack and then stopOpt.
        view?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                adData?.let { dataBean ->
                    if (customerTm != null && dataBean.activityUrl != null) {
                        customerTm?.adClicked()

                        customerTm?.openFoxActivity(dataBean.activityUrl)

                        adClickCallBack()
                        stopOpt()
                    }
                }
            }
        })
    }

}
