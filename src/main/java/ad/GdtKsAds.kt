/*
 * Maps each GDT and Kuaishou adtype to the ad view class that shows it and the producer class that
 * preloads it. AdViewFactory joins these maps with the TT and OtherAds maps using map plus, so on
 * a duplicate key the later map wins. An adtype missing from views is dropped from requests and
 * counts as unsupported, and one missing from producers is never preloaded.
 */
package ad

import ad.preload.BaseAdProducer
import ad.preload.gdt.GdtInterstitialPreload
import ad.preload.gdt.GdtRewardVideoProducer
import ad.preload.gdt.GdtTemplateAdProducer
import ad.preload.ks.KsFeedAdProducer
import ad.preload.ks.KsInterstitialAdProducer
import ad.preload.ks.KsNativeAdProducer
import ad.view.gdt.GdtInterstitialAdV2
import ad.view.gdt.GdtRewardVideoAd
import ad.view.gdt.GdtSdkAd
import ad.view.gdt.GdtSdkAd2
import ad.view.gdt.GdtSplashAd
import ad.view.gdt.GdtTemplateAd
import ad.view.gdt.GdtTemplateAd2
import ad.view.ks.KSAdSdkAd
import ad.view.ks.KSAdSdkAd2
import ad.view.ks.KSAdSplashAd
import ad.view.ks.KSAdTemplateAd
import ad.view.ks.KsInterstitialAdReal

/**
 * The views and preloaders of the GDT and Kuaishou ads, by adtype.
 */
internal object GdtKsAds {
    /**
     * AdViewFactory.load builds each class through its public no-argument constructor and casts
     * the result to BaseAdView. A class lacking either fails when an ad is requested, not when
     * this map is built.
     */
    val views: Map<Int, Class<out AdView>> = mapOf(
        AdType.GDT_SPLASH.value to GdtSplashAd::class.java,
        AdType.GDT_NATIVE.value to GdtSdkAd::class.java,
        AdType.GDT_NATIVE2.value to GdtSdkAd2::class.java,
        AdType.GDT_TEMPLATE.value to GdtTemplateAd::class.java,
        AdType.GDT_TEMPLATE2.value to GdtTemplateAd2::class.java,
        AdType.GDT_REWARD_VIDEO.value to GdtRewardVideoAd::class.java,
        AdType.GDT_INTERSTITIAL.value to GdtInterstitialAdV2::class.java,
        AdType.KS_SPLASH.value to KSAdSplashAd::class.java,
        AdType.KS_NATIVE.value to KSAdSdkAd::class.java,
        AdType.KS_NATIVE2.value to KSAdSdkAd2::class.java,
        AdType.KS_TEMPLATE.value to KSAdTemplateAd::class.java,
        AdType.KS_INTERSTITIAL.value to KsInterstitialAdReal::class.java,
    )

    /**
     * KS_NATIVE and KS_NATIVE2 share KsNativeAdProducer. The GDT splash and native types and the
     * KS splash type have no producer, so produce returns at once for them. Each produce call
     * makes a fresh producer instance.
     */
    val producers: Map<Int, Class<out BaseAdProducer>> = mapOf(
        AdType.GDT_TEMPLATE.value to GdtTemplateAdProducer::class.java,
        AdType.GDT_REWARD_VIDEO.value to GdtRewardVideoProducer::class.java,
        AdType.GDT_INTERSTITIAL.value to GdtInterstitialPreload::class.java,
        AdType.KS_NATIVE.value to KsNativeAdProducer::class.java,
        AdType.KS_NATIVE2.value to KsNativeAdProducer::class.java,
        AdType.KS_TEMPLATE.value to KsFeedAdProducer::class.java,
        AdType.KS_INTERSTITIAL.value to KsInterstitialAdProducer::class.java,
    )
}
