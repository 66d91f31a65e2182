/*
 * Fills an ad slot with one Tuia ad, taken either from a view in the preload cache or from a live
 * request through FoxCustomerTm. create() picks the source: a cache hit stores the view in
 * preAdView, and otherwise the listener parses the JSON reply into mDataBean and builds
 * tuiaAdView. loadAD() then renders whichever view already exists. If neither exists yet, it
 * records the container and sets lazyLoad so the listener renders when the reply arrives. render()
 * sizes and attaches the view, reports exposure, and wires clicks to open the ad's activity URL.
 */
package ad.view.tuia

import ad.Ad
import ad.BaseAd
import ad.common.material.factory.MaterialFactory
import ad.preload.PreloadCache
import ad.repository.AdExposureTracker
import ad.repository.AdRepository
import ad.utils.AdUtils

import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.widget.FrameLayout

import com.mediamain.android.view.FoxCustomerTm
import com.mediamain.android.view.interfaces.FoxNsTmListener
import com.mediamain.android.view.bean.FoxResponseBean
import com.zm.common.BaseApplication
import com.zm.common.util.ScreenUtils
import com.zm.lib.ads.R

class TuiaSdkAd : BaseAd() {

    /**
     * Set only by loadAD when no view was ready; onReceiveAd checks it to decide whether it must
     * render the view itself.
     */
    private var lazyLoad = false
    private var tuiaAdView:View? = null
    private var mOxCustomerTm: FoxCustomerTm? = null
    private var mDataBean: FoxResponseBean.DataBean? = null
    private var preAdView:View? = null

    /**
     * A cached view is used only when preload is enabled for this ssp and strategy. On a miss it
     * calls fillOne() and returns false, so create() falls back to a live request.
     */
    private fun createFromPreLoad(): Boolean {
        if (AdRepository.isPreloadEnabled(sspName, strategyId)) {
            val cached = PreloadCache.takeView(posId)
            if (cached is View) {
                preAdView = cached
                adState = 2
                preload = true
                timeout = false
                return true
            }
            fillOne()
        }
        return false
    }

    override fun create(posId: String, sspName: String, strategyId: Int): Ad {
        this.sspName = sspName
        this.strategyId = strategyId
        this.posId = posId
        optimizeEnable = false
        // A cache hit skips super.create() and the network request entirely; only mustRunFun() and
        // the hit report run.
        if (createFromPreLoad()) {
            mustRunFun()
            AdRepository.reportPreloadHit(sspName, strategyId, session, level)
        } else {
            super.create(posId, sspName, strategyId)
            mOxCustomerTm = FoxCustomerTm(BaseApplication.getApp())
            mOxCustomerTm?.setAdListener(object : FoxNsTmListener {
                override fun onReceiveAd(data: String?) {
                    // A null or blank reply is treated as no fill, the same as a failed request.
                    if (data.isNullOrEmpty()) {
                        adNoAdCallBack.invoke()
                        return
                    }
                    adLoadedCallBack.invoke()
                    val dataBean = AdRepository.gson().fromJson(data, FoxResponseBean.DataBean::class.java)
                    // A reply that parses to null leaves any earlier mDataBean in place, so the
                    // view below is built from that bean or from null.
                    if (dataBean != null) {
                        mDataBean = dataBean
                    }
                    tuiaAdView = getLargeAdView(mDataBean)
                    // lazyLoad is true only if loadAD ran before this reply arrived; otherwise
                    // loadAD renders tuiaAdView when it is called later.
                    if (lazyLoad) {
                        container?.removeAllViews()
                        render(tuiaAdView, container)
                    }
                }

                override fun onFailedToReceiveAd(erroCode:Int,erroMeg:String?) {
                    Log.d("TuiaSdkAd", "onFailedToReceiveAd==$erroMeg")
                    errorCode=erroCode
                    this@TuiaSdkAd.errorMsg="TuiaSdkAd onFailedToReceiveAd $erroMeg"
                    adNoAdCallBack.invoke()
                    AdExposureTracker.clearContainer(container)
                }

                override fun onAdActivityClose(errorMsg: String?) {
                    Log.d("TuiaTemplateAd",errorMsg)
                }
            })
            // posId must be a decimal integer string, because toInt() throws NumberFormatException
            // on anything else.
            mOxCustomerTm!!.loadAd(posId.toInt(), AdUtils.randomId().toString())
        }

        return this
    }

    /**
     * Applies the same preload condition as createFromPreLoad, but reads the cache through
     * peekView instead of takeView.
     */
    override internal fun hasPreLoad(posId: String,sspName:String,strategyId:Int): Boolean {
        if (!AdRepository.isPreloadEnabled(sspName, strategyId)) {
            return false
        }
        return PreloadCache.peekView(posId) is View
    }

    private fun render(view: View?, container: ViewGroup?){
        container?.removeAllViews()
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // Height comes from the measured height if it is positive, otherwise from the layout
        // params. For example, an unmeasured container with a layout height of 300 gives 300.
        // MATCH_PARENT (-1) takes the parent's layout height. WRAP_CONTENT (-2) uses this.height
        // converted from dp when it is positive, and otherwise keeps the default WRAP_CONTENT.
        val bHeight = container?.height?:0
        var height=if (bHeight>0) container?.height?:0 else container?.layoutParams?.height?:0
        if (height == -1){
            (container?.parent as? ViewGroup)?.layoutParams?.let { height = it.height }
        }
        when {
            height == -2 -> {
                if (this.height>0){
                    params.height=ScreenUtils.dp2px(this.height)
                }
            }
            height>0 -> params.height=height
        }
        params.gravity = Gravity.CENTER
        container?.addView(view, params)
        val set = AnimationSet(true)
        val alphaAnim = AlphaAnimation(0f, 1f)
        alphaAnim.duration = 400
        set.addAnimation(alphaAnim)
        //开始动画播放
        view?.startAnimation(set)
        // Exposure reporting and material creation run on every render call, whether the view came
        // from the cache or a live reply.
        mOxCustomerTm?.adExposed()
        material = MaterialFactory.create(mDataBean, MaterialFactory.type())
        AdExposureTracker.exposeContainer(container)
        adShowCallBack.invoke()
        // Clicks are ignored until both the data bean and the client exist, and they act only when
        // the bean carries an activityUrl.
        view?.setOnClickListener{ view ->
            if (mDataBean == null|| mOxCustomerTm==null) {
                return@setOnClickListener
            }
            if (mDataBean!!.activityUrl!=null){
                mOxCustomerTm?.adClicked()
                mOxCustomerTm?.openFoxActivity(mDataBean!!.activityUrl)
                adClickCallBack.invoke()
                AdExposureTracker.clearContainer(container)
            }
        }
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean){
        super.loadAD(container,  lazyLoad)
        val script= AdRepository.getScript(sspName,strategyId)
        script?.contentObj?.let {
            Log.d("AdFrameLayoutProxy","action = AdManager start")
            AdExposureTracker.show(getOptConfig(it), container, 9);
        }
        if (preAdView != null) {
            this.container = container
            (preAdView?.getTag(R.id.adview_ad_data1) as? FoxResponseBean.DataBean)?.let {
                mDataBean = it
            }
            (preAdView?.getTag(R.id.adview_ad_data2) as? FoxCustomerTm)?.let {
                mOxCustomerTm = it
            }
            render(preAdView,container)
            return
        }
        if (tuiaAdView != null) {
            this.container = container
            render(tuiaAdView,container)
            return
        }
        // No view is ready yet, so the container is saved for onReceiveAd to render into once the
        // ad arrives.
        this.container = container
        this.lazyLoad=lazyLoad
    }
}
