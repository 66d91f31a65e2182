package helpers

import com.zm.common.util.Logger

/**
 * User-action events: [track] batches them, [trackNow] sends one at once. Both go to the log
 * until an analytics backend is joined.
 */
object EventTracker {
    private val pending = mutableListOf<String>()

    @Synchronized
    fun track(event: String, fields: List<String?>) {
        pending.add("$event:${fields.joinToString(",")}")
        if (pending.size >= 20) flush()
    }

    @Synchronized
    fun trackNow(event: String, fields: List<String>) {
        pending.add("$event:${fields.joinToString(",")}")
        flush()
    }

    private fun flush() {
        pending.forEach { Logger.tag("EventTracker").d(it) }
        pending.clear()
    }
}
