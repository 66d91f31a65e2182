package com.zm.common.util

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main thread, from whatever thread asks.
 */
class TaskExecutor {
    private val handler = Handler(Looper.getMainLooper())

    fun execute(task: () -> Unit) {
        handler.post(task)
    }
}
