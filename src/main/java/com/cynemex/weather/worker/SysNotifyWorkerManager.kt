package com.cynemex.weather.worker

import android.content.Context
import android.content.Intent
import com.cynemex.weather.receiver.SysNotifyReceiver
import com.cynemex.weather.repository.SysNotifyRepository
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Polls the server's system notices every half hour while the app runs, and hands each unread one
 * to SysNotifyReceiver to show.
 */
class SysNotifyWorkerManager(private val context: Context) {

    /** Once per app: a main screen made again (or another) keeps the running poll. */
    fun start() {
        val app = context.applicationContext
        if (startedFor === app) return
        startedFor = app
        polling?.cancel(false)
        polling = executor.scheduleWithFixedDelay({ poll(app) }, 0, 30, TimeUnit.MINUTES)
    }

    private fun poll(context: Context) {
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
        private var startedFor: Context? = null
        private var polling: ScheduledFuture<*>? = null
        private val executor = Executors.newSingleThreadScheduledExecutor()
    }
}
