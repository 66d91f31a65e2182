package com.cynemex.weather.worker

import android.content.Context
import android.content.Intent
import com.cynemex.weather.receiver.SysNotifyReceiver
import com.cynemex.weather.repository.SysNotifyRepository
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Polls the server's system notices every half hour while the app runs, and hands each unread one
 * to SysNotifyReceiver to show.
 */
class SysNotifyWorkerManager(private val context: Context) {

    fun start() {
        if (started) return
        started = true
        executor.scheduleWithFixedDelay({ poll() }, 0, 30, TimeUnit.MINUTES)
    }

    private fun poll() {
        for (notice in SysNotifyRepository.getSysNotify().orEmpty()) {
            context.sendBroadcast(Intent(context, SysNotifyReceiver::class.java).apply {
                putExtra("showId", notice.showId)
                putExtra("notifyId", notice.notifyId)
                putExtra("path", notice.path)
                putExtra("imageUrl", notice.imageUrl)
            })
        }
    }

    companion object {
        private var started = false
        private val executor = Executors.newSingleThreadScheduledExecutor()
    }
}
