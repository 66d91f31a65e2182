package com.zm.common.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.zm.common.Kue

/**
 * A short toast, shown on the main thread whatever thread asks.
 */
object ToastUtils {
    fun show(text: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(Kue.instance.context, text, Toast.LENGTH_SHORT).show()
        }
    }
}
