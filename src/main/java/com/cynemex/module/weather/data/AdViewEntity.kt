/*
 * Holds an optional ad view as a feed item of type 2.
 */
package com.cynemex.module.weather.data

import android.view.View

/**
 * 广告
 */
data class AdViewEntity(var adView: View? = null) : NewsAdBaseEntity() {
    override val itemType: Int
        get() = 2
}
