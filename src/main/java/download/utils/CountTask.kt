/*
 * Counts down on the main looper: tick shows the seconds left, rounded up, then schedules itself a
 * second later until the time runs out; start and resume restart that loop, and pause and stop
 * cancel it.
 */
package download.utils

import android.os.Handler
import android.os.Looper
import android.widget.TextView

/**
 * The seconds left of an ad's video, counted down in a TextView while the video plays.
 */
class CountTask {
    private val handler = Handler(Looper.getMainLooper())
    private var view: TextView? = null
    private var remainingMs = 0L
    private val tick = object : Runnable {
        override fun run() {
            // Example: 2500 ms shows "3s", then 1500 "2s", then 500 "1s", then -500 shows "0s" and
            // the loop ends.
            view?.text = "${(remainingMs + 999) / 1000}s"
            if (remainingMs <= 0) return
            remainingMs -= 1000
            handler.postDelayed(this, 1000)
        }
    }

    fun bind(view: TextView?) {
        this.view = view
    }

    fun setDuration(durationMs: Int) {
        remainingMs = durationMs.toLong()
    }

    fun start() {
        // Removing first keeps a single loop running when this is called twice.
        handler.removeCallbacks(tick)
        handler.post(tick)
    }

    fun pause() {
        handler.removeCallbacks(tick)
    }

    fun resume() {
        handler.removeCallbacks(tick)
        handler.post(tick)
    }

    fun stop() {
        handler.removeCallbacks(tick)
    }
}
