/*
 * Puts an activity's window into sticky immersive full screen, hiding the status and navigation
 * bars while the layout stays stable.
 */
package com.zm.common.utils

import android.app.Activity
import android.view.View

/** Keeps a full-screen page's system bars hidden. */
object WindowHelper {
    @Suppress("DEPRECATION")
    fun onWindowFocusChanged(activity: Activity) {
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
    }
}
