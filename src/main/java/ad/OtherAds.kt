/*
 * Maps the DSP, Baidu, Tuia, iFlytek and self-run adtypes to their ad view classes and preloader
 * classes. These maps come last in AdViewFactory's map plus chains, so an entry here overrides a
 * GDT, Kuaishou or TT entry with the same key. A script whose adtype is in none of the view maps
 * is filtered out before loading.
 */
package ad

import ad.preload.BaseAdProducer
import ad.preload.dsp2.DspExpressProducer
import ad.preload.dsp2.DspFeedProducer
import ad.preload.dsp2.DspSdkAdProducer
import ad.preload.dsp2.DspVideoProducer
import ad.preload.zm.ZMRewardVideoProducer
import ad.view.baidu.BaiduFeedAd
import ad.view.baidu.BaiduIntersitialAd
import ad.view.baidu.BaiduSplashAd
import ad.view.dsp2.DspIconAd
import ad.view.dsp2.DspInterstitialAd2
import ad.view.dsp2.DspRewardVideoAd2
import ad.view.dsp2.DspSdkAd2
import ad.view.tuia.TuiaInterstitialAd
import ad.view.ifly.IFLYRewardVideo
import ad.view.ifly.IFLYSelfInfoAd
import ad.view.ifly.IFLYSplashAd
import ad.view.link.LinkAd
import ad.view.link.LinkBigImageAd
import ad.view.link.ZMRewardVideoAd
import selviria.ad.tuia.preload.TuiaTemplateAdPreloader
import selviria.ad.tuia.preload.TuiaTemplateAdProducer
import selviria.ad.tuia.view.SelfRenderAdView
import selviria.ad.tuia.view.TemplateAdView
import selviria.ad.tuia.view.TuiaFoxWallAdView

/**
 * The views and preloaders of the Baidu, iFlytek, Tuia and DSP ads and the self-run ads, by adtype.
 */
internal object OtherAds {
    /**
     * Every class here is created by reflection with no arguments and cast to BaseAdView. For
     * example, a script with adtype 72 gets a new LinkBigImageAd, which is then given its slot
     * through create. The Tuia view classes come from the selviria.ad.tuia package.
     */
    val views: Map<Int, Class<out AdView>> = mapOf(
        AdType.DSP_TEMPLATE.value to DspSdkAd2::class.java,
        AdType.DSP_ICON.value to DspIconAd::class.java,
        AdType.DSP_INTERSTITIAL.value to DspInterstitialAd2::class.java,
        AdType.DSP_REWARD_VIDEO.value to DspRewardVideoAd2::class.java,
        AdType.BAIDU_SPLASH.value to BaiduSplashAd::class.java,
        AdType.BAIDU_FEED.value to BaiduFeedAd::class.java,
        AdType.BAIDU_INTERSTITIAL.value to BaiduIntersitialAd::class.java,
        AdType.TUIA_FOX_WALL.value to TuiaFoxWallAdView::class.java,
        AdType.TUIA_INTERSTITIAL.value to TuiaInterstitialAd::class.java,
        AdType.TUIA_TEMPLATE.value to TemplateAdView::class.java,
        AdType.TUIA_SELF_RENDER.value to SelfRenderAdView::class.java,
        AdType.IFLY_SPLASH.value to IFLYSplashAd::class.java,
        AdType.IFLY_NATIVE.value to IFLYSelfInfoAd::class.java,
        AdType.IFLY_REWARD_VIDEO.value to IFLYRewardVideo::class.java,
        AdType.LINK.value to LinkAd::class.java,
        AdType.LINK_BIG_IMAGE.value to LinkBigImageAd::class.java,
        AdType.ZM_REWARD_VIDEO.value to ZMRewardVideoAd::class.java,
    )

    /**
     * Only DSP, two Tuia types and ZM_REWARD_VIDEO can be preloaded. The Baidu, iFlytek, fox wall
     * and link adtypes are always loaded when requested. Produce stops once the pool holds at
     * least the config's preload count for the slot, with a minimum of 1.
     */
    val producers: Map<Int, Class<out BaseAdProducer>> = mapOf(
        AdType.DSP_TEMPLATE.value to DspSdkAdProducer::class.java,
        AdType.DSP_ICON.value to DspFeedProducer::class.java,
        AdType.DSP_INTERSTITIAL.value to DspExpressProducer::class.java,
        AdType.DSP_REWARD_VIDEO.value to DspVideoProducer::class.java,
        AdType.TUIA_TEMPLATE.value to TuiaTemplateAdProducer::class.java,
        AdType.TUIA_SELF_RENDER.value to TuiaTemplateAdPreloader::class.java,
        AdType.ZM_REWARD_VIDEO.value to ZMRewardVideoProducer::class.java,
    )
}
