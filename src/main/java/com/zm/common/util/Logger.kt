/*
 * Writes debug and info messages to the Android log under the tag passed to tag().
 */
package com.zm.common.util

import android.util.Log

/**
 * Tagged debug log.
 */
class Logger private constructor(private val tag: String) {

    fun d(message: String) {
        Log.d(tag, message)
    }

    fun i(message: String) {
        Log.i(tag, message)
    }

    companion object {
        @JvmStatic
        fun tag(tag: String) = Logger(tag)
    }
}
