/*
 * Shows a self-rendered ad: it fills views from one ad record, either in views the host has
 * already put in the container or in a default layout, and makes chosen views into click targets.
 * create either reuses the SDK object and record from a matching preloader, or builds a new SDK
 * object and requests an ad; Gson turns the JSON answer into the record. loadAD binds at once when
 * a record is present. Otherwise it keeps the container, and when lazyLoad is true the binding
 * happens inside onReceiveAd. The listener, the binding code and the click handlers all share
 * customerTm and adData, and clicks need customerTm to report to the SDK.
 */
package selviria.ad.tuia.view

import ad.AdView
import ad.AdViewFactory
import ad.AdViewProxy
import ad.ac.core.material.ADMA
import ad.repository.AdConfigManager
import download.utils.AdConstants
import download.utils.loadImage

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.mediamain.android.view.FoxCustomerTm
import com.mediamain.android.view.bean.FoxResponseBean
import com.mediamain.android.view.bean.MessageData
import com.mediamain.android.view.interfaces.FoxNsTmListener

import selviria.ad.tuia.R
import selviria.ad.tuia.preload.TuiaTemplateAdPreloader

class SelfRenderAdView : AdViewProxy() {
    /**
     * SDK object that loads the ad, then reports clicks and opens the landing page. It is null
     * until create runs, and while it is null click handlers do nothing.
     */
    private var customerTm: FoxCustomerTm? = null
    /**
     * Ad record that gets bound into views, set from the preloader or from a parsed answer. loadAD
     * binds at once only when this is non-null.
     */
    private var adData: FoxResponseBean.DataBean? = null

    //是否延迟加载，为true的时候，则在onReceiveAd中进行渲染
    private var lazyLoad = false

    override fun create(posId: String, sspName: String, strategyId: Int): AdView {
        setSspName(sspName)
        setStrategyId(strategyId)
        setPosId(posId)
        setOptimizeEnable(false)
        // A cached preloader means the request already happened. Its SDK object and record are
        // reused, super.create and a new request are skipped, and this view returns at once.
        val preloader =
            (getFromPreLoad() as TuiaTemplateAdPreloader?)
        if (preloader != null) {
            customerTm = preloader.mOxCustomerTm
            adData = preloader.mDataBean
            mustRunFun()
            reportCache()
            return this
        }
        super.create(posId, sspName, strategyId)
        //无缓存，正常逻辑
        customerTm = FoxCustomerTm(AdViewFactory.instance.app) //传入上下文

        customerTm?.setAdListener(object : FoxNsTmListener {
            override fun onReceiveAd(result: String?) {
                if (result?.isNotEmpty() == true) {
                    // fromJson throws on malformed JSON, so only well-formed text reaches the null
                    // check below.
                    val dataBean = AdConfigManager.instance.getGson().fromJson(result,
                        FoxResponseBean.DataBean::class.java)
                    // An answer with no ad in it is told as no ad, not as loaded.
                    if (dataBean != null) {
                        adLoadedCallBack()
                        adData = dataBean
                    } else {
                        adNoAdCallBack()
                    }

                    // On this deferred path bindOrRender binds caller-supplied views when present,
                    // otherwise it inflates the default layout.
                    if (lazyLoad) {
                        // When lazyLoad was false the record is only stored here. It gets drawn by
                        // a later loadAD call, which then finds adData set.
                        if (dataBean != null) {
                            container?.let { bindOrRender(dataBean, it) }
                        }
                    }
                } else {
                    adNoAdCallBack()
                }
            }

            override fun onFailedToReceiveAd(code: Int, msg: String?) {
                Log.d("TuiaSdkAd", "onFailedToReceiveAd==$msg")
                // The error fields are filled before adNoAdCallBack, so they already hold this
                // failure when that callback runs.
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

        // posId must be a decimal integer string, since toInt throws NumberFormatException
        // otherwise. The user id text goes along with the request.
        customerTm!!.loadAd(posId.toInt(), insData)
        return this
    }

    override fun hasPreLoad(posId: String, sspName: String, strategyId: Int): Boolean {
        return hasPreLoad(
            posId,
            sspName,
            strategyId,
            TuiaTemplateAdPreloader::class.java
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
        // If a record is already present, either preloaded or received before this call, binding
        // runs now. Otherwise the container and lazyLoad are kept for onReceiveAd.
        if (adData != null) {
            bindOrRender(adData!!, container)
        } else {
            setContainer(container)
            //无缓存，当view加载后再渲染
            this.lazyLoad = lazyLoad
        }
    }

    /**
     * 容器为空时填充默认布局，否则先标记容器中指定的可点击子view，再绑定广告数据
     */
    private fun bindOrRender(
        mData: FoxResponseBean.DataBean,
        container: ViewGroup
    ) {
        // An empty container gets the default layout. A non-empty one is treated as views the
        // caller built: each Int in the List tagged ad_self_render_click_views on the container
        // names a descendant that gets the click tag. Missing ids and entries that are not Int are
        // skipped, so a List holding one view id and one String tags only that view.
        if (container.childCount == 0) {
            inflateDefaultLayout(mData, container)
        } else {
            val clickIds =
                container.getTag(R.id.ad_self_render_click_views) as? List<*>
            clickIds?.forEach { id ->
                if (id is Int) {
                    container.findViewById<View>(id)?.setTag(R.id.ad_self_render_click, true)
                }
            }
            bindViews(mData, container)
        }
    }

    private fun inflateDefaultLayout(
        mData: FoxResponseBean.DataBean,
        container: ViewGroup
    ) {
        // Clearing first means repeated calls leave a single default layout. The layout is
        // inflated with attachToRoot false and is added only after bindViews has filled it.
        container.removeAllViews()

        val defaultLayout = LayoutInflater.from(container.context)
            .inflate(R.layout.tuia_ad_default_self_render, container, false)
        val adGroup =
            defaultLayout.findViewById<ViewGroup>(R.id.ad_self_render_parent)



        // The OK view gets a tag instead of a listener, so loadClickView collects it and it acts
        // as an ad click.
        val ok = defaultLayout.findViewById<TextView>(R.id.ad_self_ok).apply {
            setTag(R.id.ad_self_render_click, true)

        }


        val no = defaultLayout.findViewById<TextView>(R.id.ad_self_no).apply {
            // The reject view closes the ad: it empties the whole container, then reports the
            // close.
            setOnClickListener {
                container.removeAllViews() // 移除广告
                adCloseCallBack()
            }
        }


        val clickIds =
            container.getTag(R.id.ad_self_render_click_views) as? List<*>
        clickIds?.forEach { id ->
            if (id is Int) {
                container.findViewById<View>(id)?.setTag(R.id.ad_self_render_click, true)
            }
        }
        bindViews(mData, adGroup)

        container.addView(defaultLayout)

    }

    private fun bindViews(mData: FoxResponseBean.DataBean, adGroup: ViewGroup) {
        // A parent tagged ad_self_render_parent with the Int 1 is collapsed; a Long 1 or a String
        // does not match. adGroup takes the parent's id and layout params and moves into the
        // parent's index in the grandparent, so the ad fills the slot the wrapper held. adGroup
        // must have a parent, because the cast to View fails on null.
        val id1 = (adGroup.parent as View).getTag(R.id.ad_self_render_parent) == 1
        val parentGroup = adGroup.parent
        if (id1 && parentGroup is ViewGroup) {

            val layoutParams = parentGroup.layoutParams
            adGroup.id = parentGroup.id

            parentGroup.removeView(adGroup)


            val parentsParent = parentGroup.parent
            if (parentsParent is ViewGroup) {
                val indexOfChild = parentsParent.indexOfChild(parentGroup)
                parentsParent.removeView(parentGroup)
                // 添加到最外层父容器

                parentsParent.addView(adGroup, indexOfChild, layoutParams)
            }

        }


        // Collects every view that opens the ad: title, description, action button, first image,
        // the close view when tagged, and each tagged view found by loadClickView. A view may
        // appear twice, which only sets the same listener again.
        val allClickView = mutableListOf<View>()
        /*** 广告Icon */
        val adIconImg = adGroup.findViewById<ImageView>(R.id.ad_self_render_icon)

        /*** 广告标题 */
        val adTitle = adGroup.findViewById<TextView>(R.id.ad_self_render_title)?.apply {

            allClickView.add(
                this
            )
        }

        /*** 广告描述 */
        val adDesc = adGroup.findViewById<TextView>(R.id.ad_self_render_desc)?.apply {

            allClickView.add(
                this
            )
        }


        /*** 视频广告 */
        adGroup.findViewById<FrameLayout>(R.id.ad_self_render_media)

        /*** 视频广告附带的图片资源数量 */
        adGroup.findViewById<TextView>(R.id.ad_self_render_media_count)


        /*** 广告action */
        val adAction = adGroup.findViewById<TextView>(R.id.ad_self_render_button)?.apply {
            allClickView.add(this)
        }

        /*** 关闭按钮 */
        adGroup.findViewById<TextView>(R.id.ad_self_render_close)?.apply {
            // A close view tagged as clickable counts as an ad click. Otherwise it closes the ad
            // by reporting the close and emptying adGroup.
            if (this.getTag(R.id.ad_self_render_click) == true) {
                allClickView.add(this)
            } else {
                setOnClickListener {
                    adCloseCallBack()
                    adGroup.removeAllViews() // 移除广告
                }
            }
        }

        val adLock =
            adGroup.findViewById<ImageView>(R.id.ad_self_render_logo)?.apply {
                // The logo shows the bundled icon on a transparent background, whatever the record
                // holds.
                setImageResource(R.drawable.fox_ad_icon)
                setBackgroundColor(Color.TRANSPARENT)
            }

        val adImg1 = adGroup.findViewById<ImageView>(R.id.ad_self_render_image1)?.apply {
            allClickView.add(this)
        }

        loadClickView(adGroup, allClickView)


        // Text and image are read from the adData field, not from mData. Every caller in this
        // class passes the record that adData holds at that moment.
        adImg1?.let { loadImage(it, adData?.imageUrl) }
        adTitle?.text = adData?.extTitle
        adDesc?.text = adData?.extDesc
        // The button label depends on downloadAd: true gives the download label, while false or
        // null gives the details label.
        adAction?.text = if (adData?.downloadAd == true) "点击下载" else "查看详情"
        ADMA.extractMaterial(adData, ADMA.materialType()).apply {
            material = this
        }
        // The show is reported as soon as views are bound, before any layout or visibility check.
        adShowCallBack()
        // A click acts only when customerTm exists and the record has a non-empty activityUrl. It
        // then reports the click to the SDK, opens the landing page and calls adClickCallBack;
        // otherwise the tap does nothing.
        allClickView.forEach { v ->
            v.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (customerTm != null && !mData.activityUrl.isNullOrEmpty()) {
                        customerTm?.adClicked()
                        customerTm?.openFoxActivity(mData.activityUrl)
                        adClickCallBack()
                    }
                }
            })
        }
    }

    /**
     * 从一个父容器里去查找你要的子view，这些子View可能不是直接的子view，比如 parent_container->a...->a1->a2..a3->a4->image
     */
    private fun loadClickView(viewGroup: ViewGroup, clickView: MutableList<View>) {
        // Depth-first walk over all descendants. A ViewGroup is checked for the tag and then
        // searched, and return@forEachChild skips the leaf check below so a tagged group is added
        // only once.
        viewGroup.forEachChild { view ->
            if (view is ViewGroup) {
                if (view.getTag(R.id.ad_self_render_click) == true) {
                    clickView.add(view)
                }

                loadClickView(view, clickView)
                return@forEachChild
            }

            if (view.getTag(R.id.ad_self_render_click) == true) {
                clickView.add(view)
            }


        }
    }

    /**
     * Visits direct children in index order. The range is fixed from childCount at the start, so
     * the children must not change during the walk.
     */
    private fun ViewGroup.forEachChild(
        action: (View) -> Unit
    ) {
        for (i in 0 until childCount) {
            action(getChildAt(i))
        }
    }

}
