/*
 * Preloads template (express) ads from the bytedance ad SDK, renders each one before display and
 * pools the rendered view together with its ad. preload clamps the count and creates adNative,
 * loadNativeExpress requests the ads, and renderAds attaches the interaction listener and starts
 * rendering. Each onRenderSuccess puts a TemplatePreModel into PreloadAdCachePool under the
 * current AdConfig. Click and show events that arrive later are forwarded to whatever
 * TTTemplateListener the displayed view holds in its adview_ad_listener tag.
 */
package ad.preload.tt

import ad.AdViewFactory
import ad.data.AdConfig
import ad.preload.BaseAdProducer
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import download.utils.AdViewUtils
import ad.view.tt.TTAdManagerHolder
import ad.view.tt.TTAdTemplateAd
import android.util.Log
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import selviria.ad.R

class NativeExpressAdProducer : BaseAdProducer() {

    private lateinit var adNative: TTAdNative
    /**
     * Pool entry that pairs a rendered view with the ad it came from, so the code that displays it
     * gets both the view and the ad object.
     */
    data class TemplatePreModel(val renderedView: View? = null, val expressAd: TTNativeExpressAd? = null)

    override fun preload(contentObj: AdConfig) {
        super.preload(contentObj)
        val width: Int? = contentObj.width
        val height: Int? = contentObj.height
        /**
         * A missing count becomes 1 and values above 3 become 3; this limit is what setAdCount
         * receives.
         */
        var preload: Int = contentObj.preload ?: 1
        preload = if (preload > 3) 3 else preload
        val preapply: Int = contentObj.preapply ?: 0
        setPreapply(preapply)
        if (TTAdManagerHolder.get() != null) {
            adNative = TTAdManagerHolder.get()!!
                .createAdNative(AdViewFactory.app)
            loadNativeExpress(preload = preload, mWidth = mWidth, mHeight = mHeight)
        }
    }

    /**
     * The listener is bound before render() so that this ad's render success or failure callback
     * is received.
     */
    private fun renderAds(ads: List<TTNativeExpressAd>){
        ads.forEach { ad ->
            bindExpressListener(ad)
            ad.render()
        }
    }

    private fun bindExpressListener(ad: TTNativeExpressAd?) {
        if (ad != null) {
            ad?.setExpressInteractionListener(object: TTNativeExpressAd.ExpressAdInteractionListener {
                // Clicks go through a local function inside try/catch, so an exception from the
                // tag listener is logged rather than thrown out of the SDK callback. onAdShow
                // below has no such guard.
                override fun onAdClicked(view: View, type: Int) {
                    fun onAdClicked2(view: View, type: Int) {
                        val listener = view.getTag(R.id.adview_ad_listener)
                        if (listener is TTAdTemplateAd.TTTemplateListener) {
                            listener.onAdClicked(view, type)
                        }
                    }
                    try {
                        onAdClicked2(view, type)
                    } catch (e: Exception) {
                        Log.e(BaseAdProducer.tag, e.message)
                    }
                }

                override fun onAdShow(view: View, type: Int) {
                    val listener = view.getTag(R.id.adview_ad_listener)
                    if (listener is TTAdTemplateAd.TTTemplateListener) {
                        listener.onAdShow(view, type, ad)
                    }
                }

                // Runs once per ad. In a batch of three where two fail to render, onLoadFailed is
                // called twice, while the third ad is still pooled.
                override fun onRenderFail(view: View, msg: String, code: Int) {
                    setErrorCode(code)
                    setErrorMsg(msg)
                    Log.d(BaseAdProducer.tag, "渲染失败 showId：" + getAdConfig().posid + " " + msg)
                    AdConfigManager.logPreRenderFail(getAdConfig().posid, getErrorCode(), getErrorMsg(), getAdConfig().adtype)
                    onLoadFailed()
                }

                override fun onRenderSuccess(view: View, width: Float, height: Float) {
                    AdConfigManager.logPreRenderSuccess(getAdConfig().posid, getAdConfig().adtype)
                    // The rendered view is detached from any parent before pooling, so it can
                    // later be added to a new container without a view-already-has-a-parent error.
                    AdViewUtils.removeFromParent(view)

                    PreloadAdCachePool.put(getAdConfig(), TemplatePreModel(view, ad))
                }
            })
        }
        if (ad != null && ad.interactionType != 4) {
        }
    }

    private fun loadNativeExpress(
        preload: Int,
        mWidth: Float,
        mHeight: Float
    ) {
        val adSlot = AdSlot.Builder()
            .setCodeId(getAdConfig().posid)
            .setSupportDeepLink(true)
            .setAdCount(preload)
            .setExpressViewAcceptedSize(mWidth, mHeight) // 期望模板广告view的size
            .setImageAcceptedSize(640, 320)
            .build()
        adNative.loadNativeExpressAd(adSlot, object :
            TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                setErrorCode(code)
                setErrorMsg(message)
                Log.d(BaseAdProducer.tag, "请求广告失败 showId：" + getAdConfig().posid + " " + getErrorMsg())
                AdConfigManager.logPreFail(getErrorCode(), getErrorMsg(), getAdConfig().posid, getAdConfig().adtype)
                onLoadFailed()
            }

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
                // A null or empty list is logged and, as in the feed producer, fails the load.
                if (ads == null || ads.isEmpty()) {
                    Log.d(BaseAdProducer.tag, "请求广告为空 showId：" + getAdConfig().posid)
                    onLoadFailed()
                    return
                }
                // Success is logged as soon as the ads arrive, before rendering. The pool fills
                // later, one entry per successful render.
                Log.d(BaseAdProducer.tag, "穿山甲模板返回广告" + ads.size + "条 showId：" + getAdConfig().posid)
                renderAds(ads)

                loadCount = 2
                isLoaded = false
                AdConfigManager.logPreApplySuccess(ads.size, getAdConfig().preload, getAdConfig().posid, getAdConfig().adtype)
            }
        })
    }
}
