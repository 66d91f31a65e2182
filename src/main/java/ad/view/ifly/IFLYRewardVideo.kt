package ad.view.ifly

import ad.Ad
import ad.BaseAd
import ad.ifly.IflyAdHolder

import android.view.ViewGroup

import com.iflytek.voiceads.IFLYVideoAd
import com.iflytek.voiceads.config.AdError
import com.iflytek.voiceads.conn.VideoDataRef
import com.iflytek.voiceads.listener.IFLYVideoListener
import com.zm.common.BaseApplication

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import magic.oaid.OaidHelper

/**
 * Loads an iFLYTEK reward video and caches it. It shows the video on loadAD if caching is done, or
 * otherwise as soon as caching finishes, and forwards SDK events to the BaseAd callbacks.
 */
class IFLYRewardVideo : BaseAd() {

    /**
     * 标识
     */
    private val key = this.toString()

    /**
     * 讯飞视频广告实例
     */
    private var videoAd: IFLYVideoAd? = null

    /**
     * 讯飞视频广告数据
     */
    private var videoADDataRef: VideoDataRef? = null

    /**
     * 视频是否已缓存完成
     */
    private var hasCached: Boolean = false

    /**
     * 延迟加载标识
     */
    private var lazyLoad = false

    override fun create(posId: String, sspName: String, adType: Int): Ad {
        super.create(posId, sspName, adType)
        // The SDK object is built inside a main-thread coroutine, so create returns before videoAd
        // exists; a loadAD call before then only sets lazyLoad, and onVideoCached shows the ad
        // later.
        GlobalScope.launch(Dispatchers.Main) {
            videoAd = IFLYVideoAd(
                BaseApplication.getApp(),
                posId,
                1,
                object : IFLYVideoListener {
                    override fun onAdFailed(error: AdError?) {
                        // A null error gives code -404 and the generic message.
                        errorCode = error?.errorCode ?: -404
                        errorMsg = error?.errorDescription ?: "未知错误"
                        adNoAdCallBack()
                    }

                    override fun onAdLoaded(dataRef: VideoDataRef?) {
                        videoADDataRef = dataRef
                        // Caching starts only when both the ad instance and the returned data are
                        // non-null; a null dataRef means the ad is never cached and never reported
                        // as loaded.
                        videoAd.safeLet(videoADDataRef) { video, _ ->
                            video.cacheVideo()
                        }
                    }

                    override fun onVideoCached() {
                        // This is set before the show check, so a later loadAD shows the video
                        // directly instead of waiting.
                        hasCached = true
                        videoAd.safeLet(videoADDataRef) { video, ref ->
                            adLoadedCallBack()
                            // Shows here only when loadAD was called before caching finished.
                            if (lazyLoad) doShow(ref, video)
                        }
                    }

                    override fun onVideoStart() {
                        adShowCallBack()
                        // Exposure is forwarded only when both a holder and a view are registered
                        // under this key; otherwise only adShowCallBack fires.
                        IflyAdHolder.holders()[key].safeLet(IflyAdHolder.views()[key]) { iflyAdHolder, container ->
                            iflyAdHolder.adCallback().onExposure(container.second)
                        }
                    }

                    override fun onVideoReplay() {
                    }

                    override fun onVideoComplete() {
                        // The reward is granted only when playback completes.
                        rewardCallBack()
                    }

                    override fun onAdClick() {
                        adClickCallBack()
                        IflyAdHolder.holders()[key].safeLet(IflyAdHolder.views()[key]) { iflyAdHolder, container ->
                            iflyAdHolder.adCallback().onClick(container.first)
                        }
                    }

                    override fun onConfirm() {
                    }

                    override fun onCancel() {
                    }

                    override fun onAdPlayError() {

                    }
                },
            ).apply {
                // The OAID is set before loadAd is called.
                setParameter("oaid", OaidHelper.getOaid(BaseApplication.getApp()))
            }.apply {
                loadAd()
            }
        }
        return this
    }

    override fun loadAD(container: ViewGroup, lazyLoad: Boolean) {
        super.loadAD(container, lazyLoad)
        // If the video is already cached it shows now; otherwise lazyLoad lets onVideoCached show it later.
        this@IFLYRewardVideo.lazyLoad = !hasCached
        videoAd.safeLet(videoADDataRef) { video, ref ->
            if (hasCached) doShow(ref, video)
        }
    }

    /**
     * Runs block only when the receiver and other are both non-null; otherwise it does nothing.
     */
    private fun <T : Any, R : Any> T?.safeLet(other: R?, block: (T, R) -> Unit) {
        if (this != null && other != null) block(this, other)
    }

    private fun doShow(ref: VideoDataRef, video: IFLYVideoAd) {
        // Registered before show so that the start and click callbacks can find it by key.
        IflyAdHolder.holders()[key] = IflyAdHolder(ref, video)
        // Uses the application context when no container is set; on close it releases the video
        // and removes the holder before adCloseCallBack, so nothing is left stored under this key.
        IflyAdHolder.show((container?.context ?: BaseApplication.getApp()), key) {
            IflyAdHolder.holders()[key]?.videoAd()?.release()
            IflyAdHolder.removeHolder(key)
            adCloseCallBack()
        }
    }
}
