/*
 * Wraps Android's Log: each instance writes debug and error lines under its own tag, and
 * exceptions go under "adlog" with their stack trace.
 */
package download.utils

import android.util.Log

/**
 * The ad log.
 */
class AdLogger private constructor(private val tag: String) {

    fun log(message: String) {
        Log.d(tag, message)
    }

    fun error(message: String) {
        Log.e(tag, message)
    }

    companion object {
        fun tag(tag: String) = AdLogger(tag)

        fun logException(e: Throwable) {
            Log.e("adlog", e.toString(), e)
        }
    }
}
