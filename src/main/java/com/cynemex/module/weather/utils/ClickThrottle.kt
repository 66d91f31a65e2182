/*
 * Returns true only when 1000 ms have passed since the previous call; every call, even a rejected
 * one, restarts the timer.
 */
package com.cynemex.module.weather.utils

object ClickThrottle {
    private var lastTimeMillis: Long = 0
    private var intervalMillis = 1000

    fun isIntervalElapsed(): Boolean {
        val currentTime = System.currentTimeMillis()
        val elapsed = currentTime - lastTimeMillis >= intervalMillis
        lastTimeMillis = currentTime
        return elapsed
    }
}
