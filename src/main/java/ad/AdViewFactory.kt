package ad

import ad.control.StrategyControl
import ad.data.AdConfig
import ad.data.AdStatusWatcher
import ad.repository.AdConfigManager
import ad.repository.AdLoadResult
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zm.common.Kue
import download.utils.AdLogger

/**
 * Turns a placement's config into an ad: the first strategy that is available today and whose
 * adtype the app has a view for is loaded; preload() fills the pool ahead of time.
 */
object AdViewFactory {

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

    /** Makes the ad view of each adtype the app can show, for a slot. */
    private val views = mapOf<Int, (Context, AdConfig) -> AdView>()

    /** The preloader of each adtype that can be loaded ahead. */
    private val producers = mapOf<Int, (AdConfig) -> Unit>()

    fun getContext(): Context = Kue.instance.context

    fun viewFor(adtype: Int): ((Context, AdConfig) -> AdView)? = views[adtype]

    /** Requests the ad of placement [name]; the result says why when there is none. */
    fun requestAd(name: String): AdLiveData {
        val result = AdLiveData()
        val script = AdConfigManager.getScripts(name)?.firstOrNull {
            StrategyControl.isAvailable(it.strategy_id.toString()) && viewFor(it.contentObj?.adtype ?: 0) != null
        }
        if (script == null) {
            AdLogger.tag("adlog").log("no ad for $name")
            result.postValue(AdLoadResult(name, 0, null, -1, "no ad"))
            return result
        }
        val config = script.contentObj!!
        val view = viewFor(config.adtype!!)!!.invoke(getContext(), config)
        result.postValue(AdLoadResult(name, script.strategy_id, view))
        return result
    }

    /** Preloads the placements whose config asks for it. */
    fun preload() {
        AdConfigManager.getPreloadScripts().forEach { script ->
            val config = script.contentObj ?: return@forEach
            producers[config.adtype]?.invoke(config)
        }
    }
}
