/*
 * Posts true on the "act_list_data" bus channel whenever the observed activity list arrives
 * non-empty; null or empty lists post nothing.
 */
package com.cynemex.module.weather

import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import data.ActivityEntity

object ActivityListObserver : Observer<List<ActivityEntity>?> {
    override fun onChanged(value: List<ActivityEntity>?) {
        if (!value.isNullOrEmpty()) {
            LiveEventBus.get("act_list_data", Boolean::class.java).post(true)
        }
    }

}
