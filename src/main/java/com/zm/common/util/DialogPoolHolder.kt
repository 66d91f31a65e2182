package com.zm.common.util

/**
 * One [DialogPool] per name, shared by the pages that queue dialogs under it.
 */
object DialogPoolHolder {
    private val pools = mutableMapOf<String, DialogPool>()

    @Synchronized
    fun get(name: String): DialogPool = pools.getOrPut(name) { DialogPool() }

    @Synchronized
    fun release(name: String) {
        pools.remove(name)?.destroy()
    }
}
