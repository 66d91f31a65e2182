package ad.control

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Today's shows and clicks per strategy against its daily limits.
 */
object StrategyControl {
    private var prefs: SharedPreferences? = null
    private val limits = mutableMapOf<String, StrategyCounter>()

    private fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    fun setStrategies(context: Context, counters: List<StrategyCounter>) {
        prefs = context.getSharedPreferences("ad_strategy", Context.MODE_PRIVATE)
        synchronized(limits) {
            limits.clear()
            counters.forEach { limits[it.strategyId] = it }
        }
    }

    private fun count(kind: String, id: String): Int = prefs?.getInt("${today()}_${kind}_$id", 0) ?: 0

    private fun add(kind: String, id: String) {
        prefs?.edit()?.putInt("${today()}_${kind}_$id", count(kind, id) + 1)?.apply()
    }

    /** Whether the strategy may show another ad today; one without known limits may. */
    fun isAvailable(id: String): Boolean {
        val limit = synchronized(limits) { limits[id] } ?: return true
        if (limit.dayUvLoad >= 0 && count("load", id) >= limit.dayUvLoad) return false
        if (limit.dayUvClick >= 0 && count("click", id) >= limit.dayUvClick) return false
        return true
    }

    /** An ad of the strategy was shown. */
    fun record(id: String) = add("load", id)

    /** An ad of the strategy was clicked. */
    fun update(id: String) = add("click", id)

    /** The strategy is gone: its limits no longer apply. */
    fun remove(id: String) {
        synchronized(limits) { limits.remove(id) }
    }
}
