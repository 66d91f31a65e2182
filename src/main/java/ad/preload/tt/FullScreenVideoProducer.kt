/*
 * Preloads one full-screen video ad from the bytedance ad SDK and passes the outcome to the base
 * class. A returned ad goes to onAdLoaded; an SDK error or a null ad goes to onAdLoadError.
 * preload reads the preapply setting, creates adNative and then calls loadFullScreenVideo, which
 * depends on adNative already being set.
 */
package ad.preload.tt

import ad.AdViewFactory
import ad.data.AdConfig
import ad.preload.BaseAdProducer
import ad.view.tt.TTAdManagerHolder
import android.util.Log
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

class FullScreenVideoProducer : BaseAdProducer() {

    private lateinit var adNative: TTAdNative

    override fun preload(
        contentObj: AdConfig
    ) {
        super.preload(contentObj)
        val preload: Int = contentObj.preload ?: 1
        val preload1 = if (preload > 3) 3 else preload
        // A missing preapply defaults to 0 before it is handed to the base class.
        val preapply: Int = contentObj.preapply ?: 0
        setPreapply(preapply)
        if (TTAdManagerHolder.get() != null) {
            adNative = TTAdManagerHolder.get()!!
                .createAdNative(AdViewFactory.app)
            AdViewFactory.app.resources
            loadFullScreenVideo(
                preload1,
                mWidth = mWidth,
                mHeight = mHeight
            )
        }
    }

    private fun loadFullScreenVideo(
        preload1: Int,
        mWidth: Float,
        mHeight: Float
    ) {
        // The slot uses a fixed 500×500 express size and vertical orientation, not the producer's
        // mWidth and mHeight, and sets no ad count.
        val adSlot = AdSlot.Builder()
            .setCodeId(getAdConfig().posid)
            .setSupportDeepLink(true)
            .setExpressViewAcceptedSize(500f, 500f)
            .setOrientation(TTAdConstant.VERTICAL) // 期望视频的播放方向
            .build()

        val listener = object : TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, message: String?) {
                onAdLoadError(code, message)
            }

            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                if (ad == null) {
                    // A null ad is reported with the local code -404, so it reaches callers
                    // through the same error path as an SDK failure.
                    onAdLoadError(-404, "广告为空")
                    Log.d(BaseAdProducer.tag, "请求广告为空 showId：" + getAdConfig().posid)
                    return
                }
                onAdLoaded(ad)
            }

            override fun onFullScreenVideoCached() {

            }

        }
        adNative.loadFullScreenVideoAd(adSlot, listener)
    }

}
