package ad

import ad.preload.BaseAdProducer
import ad.view.baidu.BaiduFeedAd
import ad.view.baidu.BaiduIntersitialAd
import ad.view.baidu.BaiduSplashAd

/**
 * The views and preloaders of the Baidu, iFlytek, Tuia and DSP ads and the self-run ads, by adtype.
 */
internal object OtherAds {
    val views: Map<Int, Class<out AdView>> = mapOf(
        AdType.BAIDU_SPLASH.value to BaiduSplashAd::class.java,
        AdType.BAIDU_FEED.value to BaiduFeedAd::class.java,
        AdType.BAIDU_INTERSTITIAL.value to BaiduIntersitialAd::class.java,
    )

    val producers: Map<Int, Class<out BaseAdProducer>> = mapOf(
    )
}
