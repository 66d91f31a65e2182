package ad

import ad.control.StrategyControl
import ad.data.AdConfig
import ad.data.AdStatusWatcher
import ad.data.Script
import ad.preload.BaseAdProducer
import ad.preload.PreloadAdCachePool
import ad.preload.tt.FeedAdProducer
import ad.preload.tt.NativeExpressAdProducer
import ad.preload.tt.RewardVideoProducer
import ad.preload.tt.TTBannerAdProducer
import ad.preload.tt.TTFullScreenVideoAdProducer
import ad.preload.tt.TTInterstitialAdProducer
import ad.repository.AdConfigManager
import ad.repository.AdLoadResult
import ad.view.tt.TTAdBannerAd
import ad.view.tt.TTAdFullScreenVideoAd
import ad.view.tt.TTAdInterstitialAd
import ad.view.tt.TTAdInterstitialAdV2
import ad.view.tt.TTAdRewardVideoAd
import ad.view.tt.TTAdSdkAd
import ad.view.tt.TTAdTemplateAd
import ad.view.tt.TTDrawFeedAd
import ad.view.tt.TTSplashAdView
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zm.common.Kue
import download.utils.AdLogger
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Turns a placement's config into an ad: its strategies are tried in order, each that is
 * available today and whose adtype the app has a view for, until one loads; preload() fills the
 * pool ahead of time through the producers.
 */
object AdViewFactory {

    @JvmField
    val instance = this

    /** The ad request's outcome, delivered once. */
    class AdLiveData : MutableLiveData<AdLoadResult>() {
        fun watch(watcher: AdStatusWatcher<AdLoadResult>) {
            observeForever(object : Observer<AdLoadResult> {
                override fun onChanged(data: AdLoadResult?) {
                    removeObserver(this)
                    watcher.onChanged(data)
                }
            })
        }
    }

    /** The ad view of each adtype the app can show. */
    private val views: Map<Int, Class<out AdView>> = GdtKsAds.views + mapOf(
        AdType.TT_SPLASH.value to TTSplashAdView::class.java,
        AdType.TT_FEED.value to TTAdSdkAd::class.java,
        AdType.TT_BANNER.value to TTAdBannerAd::class.java,
        AdType.TT_TEMPLATE.value to TTAdTemplateAd::class.java,
        AdType.TT_INTERSTITIAL.value to TTAdInterstitialAd::class.java,
        AdType.TT_INTERSTITIAL_VIDEO.value to TTAdInterstitialAdV2::class.java,
        AdType.TT_FULL_SCREEN_VIDEO.value to TTAdFullScreenVideoAd::class.java,
        AdType.TT_REWARD_VIDEO.value to TTAdRewardVideoAd::class.java,
        AdType.TT_DRAW_FEED.value to TTDrawFeedAd::class.java,
    ) + OtherAds.views

    /** The preloader of each adtype that can be loaded ahead. */
    private val producers: Map<Int, Class<out BaseAdProducer>> = GdtKsAds.producers + mapOf(
        AdType.TT_FEED.value to FeedAdProducer::class.java,
        AdType.TT_BANNER.value to TTBannerAdProducer::class.java,
        AdType.TT_TEMPLATE.value to NativeExpressAdProducer::class.java,
        AdType.TT_INTERSTITIAL.value to TTInterstitialAdProducer::class.java,
        AdType.TT_FULL_SCREEN_VIDEO.value to TTFullScreenVideoAdProducer::class.java,
        AdType.TT_REWARD_VIDEO.value to RewardVideoProducer::class.java,
    ) + OtherAds.producers

    val app: Context get() = Kue.instance.context

    fun viewFor(adtype: Int): Class<out AdView>? = views[adtype]

    /** Requests the ad of placement [name]; the result says why when there is none. */
    fun requestAd(name: String): AdLiveData {
        val result = AdLiveData()
        val session = UUID.randomUUID().toString()
        val scripts = AdConfigManager.getScripts(name).orEmpty().filter {
            StrategyControl.isAvailable(it.strategy_id.toString()) && viewFor(it.contentObj?.adtype ?: 0) != null
        }
        load(name, scripts, 0, session, result)
        return result
    }

    private fun load(name: String, scripts: List<Script>, level: Int, session: String, result: AdLiveData) {
        val script = scripts.getOrNull(level)
        if (script == null) {
            AdLogger.tag("adlog").log("no ad for $name")
            result.postValue(AdLoadResult(name, 0, null, -1, "no ad"))
            return
        }
        val config = script.contentObj!!
        AdConfigManager.logEntrance(name, script.strategy_id, session)
        val view = viewFor(config.adtype!!)!!.getConstructor().newInstance() as BaseAdView
        view.session = session
        view.level = level
        val posted = AtomicBoolean(false)
        val loaded = {
            if (posted.compareAndSet(false, true)) {
                AdConfigManager.logApplySuccess(name, script.strategy_id, session, level)
                StrategyControl.record(script.strategy_id.toString())
                result.postValue(AdLoadResult(name, script.strategy_id, view))
            }
        }
        view.onAdLoaded(loaded)
        view.onNoAD {
            AdConfigManager.logFail(name, script.strategy_id, view.errorCode, view.errorMsg, session, level)
            load(name, scripts, level + 1, session, result)
        }
        AdConfigManager.logApply(name, script.strategy_id, session, level)
        view.create(config.posid, name, script.strategy_id)
        // an ad taken from the preload pool is loaded at once, with no SDK callback
        if (view.adState == 2) loaded()
    }

    /** Preloads the placements whose config asks for it. */
    fun preload() {
        AdConfigManager.getPreloadScripts().forEach { script -> script.contentObj?.let { produce(it) } }
    }

    /** Loads ads of the slot into the pool, when a producer can and the slot is not full. */
    fun produce(config: AdConfig) {
        val producer = producers[config.adtype] ?: return
        if (PreloadAdCachePool.count(config.posid) >= (config.preload ?: 1).coerceAtLeast(1)) return
        AdConfigManager.logPreApply(config.preload ?: 1, config.posid, config.adtype)
        producer.getConstructor().newInstance().preload(config)
    }
}
