/*
 * Reports what happens to ad containers, keyed by container. bind attaches the config, onShow
 * stamps the time and reports, onInteract reports, and stop drops the binding and reports how long
 * the ad stayed. The map is a WeakHashMap, so a collected view loses its binding. Calls with a
 * null or unbound container do nothing.
 */
package ad.repository

import ad.data.AdConfig
import android.os.SystemClock
import android.view.ViewGroup
import java.util.WeakHashMap

/**
 * Reports what happens to an ad's container: shown, interacted with (clicked, left for the ad's
 * page) and how long it stayed, for the slot config bound to it.
 */
object AdEventReporter {
    private class Binding(val config: AdConfig, val type: Int, var shownAt: Long = 0)

    private val bindings = WeakHashMap<ViewGroup, Binding>()

    @Synchronized
    fun bind(config: AdConfig, container: ViewGroup, type: Int) {
        /**
         * Binding again replaces the earlier binding, and its show time restarts at 0.
         */
        bindings[container] = Binding(config, type)
    }

    private fun report(action: String, binding: Binding, extra: Map<String, String> = emptyMap()) {
        AdRepository.report(
            action = action, sspName = null, configInfo = null, strategyId = binding.config.strategy_id,
            session = "", level = -1, showId = binding.config.posid, adtype = binding.type.toString(), extra = extra
        )
    }

    @Synchronized
    fun onShow(container: ViewGroup?) {
        val binding = bindings[container ?: return] ?: return
        binding.shownAt = SystemClock.elapsedRealtime()
        report("container_show", binding)
    }

    @Synchronized
    fun onInteract(container: ViewGroup?) {
        report("container_interact", bindings[container ?: return] ?: return)
    }

    @Synchronized
    fun stop(container: ViewGroup?) {
        val binding = bindings.remove(container ?: return) ?: return
        // The stay is reported only if onShow ran first. Shown at 10000 and stopped at 13500
        // elapsed ms gives stay_ms 3500.
        if (binding.shownAt > 0) {
            report("container_stay", binding, mapOf("stay_ms" to (SystemClock.elapsedRealtime() - binding.shownAt).toString()))
        }
    }
}
