package repository

import com.zm.common.util.Logger

/**
 * Time spent on pages and on tracked stretches such as start-up.
 */
object PageTrackRepository {
    private val started = mutableMapOf<String, Long>()

    @Synchronized
    fun onPageStart(name: String) {
        started[name] = System.currentTimeMillis()
    }

    @Synchronized
    fun onPageEnd(name: String) {
        val start = started.remove(name) ?: return
        Logger.tag("PageTrack").d("$name ${System.currentTimeMillis() - start} ms")
    }
}
