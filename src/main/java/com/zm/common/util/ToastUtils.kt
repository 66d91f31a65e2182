package com.zm.common.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.zm.common.Kue

/**
 * A short toast, shown on the main thread whatever thread asks.
 */
object ToastUtils {
    fun show(message: String?) {
        if (message == null) return
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(Kue.instance.context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
