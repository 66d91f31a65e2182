/*
 * Preloads express banner ads through the bytedance openadsdk SDK and caches each successfully
 * rendered view in PreloadAdCachePool. preload clamps the requested count, gets a TTAdNative from
 * TTAdManagerHolder and calls loadBannerAd, whose listener passes non-empty results to
 * renderAdList. Before render() is called, each ad gets an interaction listener and a dislike
 * callback. Its render callbacks then either cache the detached view or record the error and call
 * onLoadFailed.
 */
package ad.preload.tt

import ad.AdViewFactory
import ad.data.AdConfig
import ad.preload.BaseAdProducer
import ad.preload.PreloadAdCachePool
import ad.repository.AdConfigManager
import download.utils.AdViewUtils
import ad.view.tt.TTAdManagerHolder
import android.content.res.Resources
import android.util.Log
import android.view.View
import com.zm.common.BaseActivity
import com.zm.common.util.ScreenUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import selviria.ad.R

class TTBannerAdProducer : BaseAdProducer() {

    /**
     * Assigned in preload only when TTAdManagerHolder.get() is non-null, and loadBannerAd reads
     * it, so that method must not run before that assignment.
     */
    private lateinit var mTTAdNative: TTAdNative

    private fun bindInteractionListener(ad: TTNativeExpressAd?) {
        ad?.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                try {
                    // The tag is expected to hold a no-argument function that the displaying code
                    // stored on the express view. A missing tag or one of another type gives null
                    // through as?, so nothing runs. Any exception is logged instead of thrown.
                    @Suppress("unchecked_cast")
                    (ad?.expressAdView!!.getTag(R.id.adview_ad_click) as? (() -> Unit))?.invoke()
                } catch (e: Exception) {
                    Log.e(tag, e.message)
                }
            }

            override fun onAdShow(view: View, type: Int) {
                @Suppress("unchecked_cast")
                (ad?.expressAdView!!.getTag(R.id.adview_ad_show) as? (() -> Unit))?.invoke()
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                Log.e("TTBanner", " TTAdBannerProducer  onRenderSuccess   $width     $height")
                AdConfigManager.instance.logPreRenderSuccess(adConfig.posid, adConfig.adtype)
                // The view is detached before caching because Android will not add a view that
                // still has a parent to another container.
                AdViewUtils.removeFromParent(view)
                // The cache receives the rendered view, not the TTNativeExpressAd, keyed by this
                // producer's adConfig.
                PreloadAdCachePool.put(adConfig, view)
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
                // Each ad in a batch has its own listener. If all three renders in a batch of 3
                // fail, onLoadFailed is called three times, and errorCode and errorMsg keep the
                // last failure.
                errorCode = code
                errorMsg = msg
                Log.d(tag, "渲染失败 showId：${adConfig.posid} $msg")
                AdConfigManager.instance.logPreRenderFail(
                    adConfig.posid,
                    errorCode,
                    errorMsg,
                    adConfig.adtype
                )
                onLoadFailed()
            }
        })
        showDislikeDialog(ad)
        if (ad?.interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) return
    }


    private fun showDislikeDialog(ad: TTNativeExpressAd?) {
        BaseActivity.currentActivity()?.let {
            // Registration is skipped when no activity is current or the current one is finishing,
            // and the ad then has no dislike callback.
            if (!it.isFinishing) {
                ad?.setDislikeCallback(BaseActivity.currentActivity(), DislikeCallback(ad))
            }
        }
    }

    private fun renderAdList(ads: List<TTNativeExpressAd>) {
        ads.forEach { ad ->
            bindInteractionListener(ad)
            ad.render()
        }
    }

    private fun loadBannerAd(preload: Int, mWidth: Float, mHeight: Float) {
        val adSlot = AdSlot.Builder()
            .setCodeId(adConfig.posid)
            .setSupportDeepLink(true)
            .setAdCount(preload)
            .setExpressViewAcceptedSize(mWidth, mHeight)
            .setImageAcceptedSize(640, 320)
            .build()

        mTTAdNative.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                errorCode = code
                errorMsg = message
                Log.d(tag, "请求广告失败 showId：${adConfig.posid} $errorMsg")
                AdConfigManager.instance.logPreFail(
                    errorCode,
                    errorMsg,
                    adConfig.posid,
                    adConfig.adtype
                )
                onLoadFailed()
            }

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
                // A null or empty result is logged and fails the load, with no retry.
                if (ads.isNullOrEmpty()) {
                    Log.d(tag, "请求广告为空 showId：${adConfig.posid}")
                    onLoadFailed()
                    return
                }
                Log.d(tag, "穿山甲banner返回广告${ads.size}条 showId：${adConfig.posid}")
                renderAdList(ads)
                // These base-class fields are set once per non-empty batch, right after the
                // renders are started, whether or not those renders later succeed.
                loadCount = 2
                isLoaded = false
                AdConfigManager.instance.logPreApplySuccess(
                    ads.size,
                    adConfig.preload,
                    adConfig.posid,
                    adConfig.adtype
                )
            }
        })
    }

    override fun preload(contentObj: AdConfig) {
        super.preload(contentObj)
        // A missing count becomes 1 and anything above 3 becomes 3, so 5 gives 3; zero or negative
        // values pass through unchanged.
        var preload = contentObj.preload ?: 1
        if (preload > 3) {
            preload = 3
        }
        preapply = contentObj.preapply?.toInt() ?: 0
        // When the SDK holder returns null, nothing is requested and no failure is reported.
        if (TTAdManagerHolder.get() != null) {
            mTTAdNative = TTAdManagerHolder.get()!!.createAdNative(AdViewFactory.app)
            Log.e("TTBanner", "   TTAdBannerProducer  create   $mWidth     $mHeight")
            loadBannerAd(preload, mWidth, mHeight)
        }
    }

    override fun getAdSize(dm: Resources): Pair<Float, Float> {
        val screenUtils = ScreenUtils
        // Each dimension resource is read in pixels and passed through ScreenUtils.pxToDp; the
        // pair is width first, then height.
        val expectedWidth = screenUtils.pxToDp(dm.getDimension(R.dimen.dp_336))
        val expectedHeight = screenUtils.pxToDp(dm.getDimension(R.dimen.dp_50))
        return Pair(expectedWidth, expectedHeight)
    }

}
