/*
 * Broadcasts false on NEWCOMER twice, a second apart, suspending about two seconds.
 */
package com.cynemex.module.weather

import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.delay

suspend fun pulseNewcomerOne() {
    repeat(2) {
        LiveEventBus.get("NEWCOMER", Boolean::class.java).broadcast(false)
        delay(1000)
    }
}
