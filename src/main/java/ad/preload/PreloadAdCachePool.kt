package ad.preload

import ad.data.AdConfig
import java.util.LinkedList

/**
 * Ads loaded ahead of time, queued per slot id, taken by the view that shows the slot.
 */
object PreloadAdCachePool {
    private val pool = mutableMapOf<String, LinkedList<Any>>()

    @Synchronized
    fun put(config: AdConfig, ad: Any?) {
        if (ad == null) return
        pool.getOrPut(config.posid) { LinkedList() }.add(ad)
    }

    /** Removes and returns the oldest ad of the slot. */
    @Synchronized
    fun take(posId: String): Any? = pool[posId]?.poll()

    @Synchronized
    fun count(posId: String): Int = pool[posId]?.size ?: 0

    /** The oldest ad of the slot, left in the pool. */
    @Synchronized
    fun peek(posId: String): Any? = pool[posId]?.peek()
}
