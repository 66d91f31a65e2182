/*
 * Stores strings as files named by their key in the cache's "ad" folder; get returns null when
 * that folder can't be made.
 */
package download.utils

import android.content.Context
import java.io.File

/**
 * Ad data kept on disk, one file per key.
 */
class AdCache private constructor(private val dir: File) {

    fun put(key: String, value: String) {
        File(dir, key).writeText(value)
    }

    fun getAsString(key: String): String? = File(dir, key).takeIf { it.exists() }?.readText()

    companion object {
        fun get(context: Context): AdCache? {
            val dir = File(context.cacheDir, "ad")
            // An existing folder is reused; mkdirs runs only when it is missing.
            return if (dir.isDirectory || dir.mkdirs()) AdCache(dir) else null
        }
    }
}
