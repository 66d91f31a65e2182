package com.zm.common

import ad.view.tt.TTAdManagerHolder
import android.app.Activity
import com.android.sdk.realization.manager.RealizationManager
import java.lang.ref.WeakReference

/**
 * The outside SDKs the screens run with: started once, bound to the activity that shows them,
 * and switched on or off.
 */
object SdkManager {
    private var initialized = false
    private var host: WeakReference<Activity>? = null

    /** Starts the SDKs, once. */
    fun initialize(activity: Activity) {
        if (initialized) return
        initialized = true
        RealizationManager.init(activity.application)
        TTAdManagerHolder.init(activity.application)
    }

    /** Binds the SDKs to [activity]. */
    fun setup(activity: Activity) {
        initialize(activity)
        host = WeakReference(activity)
    }

    /** Rebinds when [activity] is not the one the SDKs run in. */
    fun refresh(activity: Activity) {
        if (host?.get() !== activity) setup(activity)
    }

    fun setEnabled(activity: Activity, enabled: Boolean) {
        refresh(activity)
        RealizationManager.setEnabled(enabled)
    }
}
