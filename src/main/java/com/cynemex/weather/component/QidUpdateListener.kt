/*
 * Reacts to device qid updates: when a non-empty qid arrives with the update flag set, it
 * refreshes ad config, resets the qid in RealizationManager and broadcasts a qid-change event.
 */
package com.cynemex.weather.component

import ad.repository.AdConfigManager
import com.android.sdk.realization.manager.RealizationManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.util.Logger
import selviria.device.DeviceManager

object QidUpdateListener : DeviceManager.OnQidUpdateListener {
    override fun onQidUpdate(update: Boolean, extended: Map<String, String?>) {
        var iqd = extended.get("qid");
        Logger.tag("DeviceRepository")
            .d("jumpFragment onQIDUpdate：update=" + update + " iqd=" + iqd + " Thread=" + Thread.currentThread().name);
        // A missing or empty qid, or update being false, leaves everything untouched.
        if (iqd != null && iqd.isNotEmpty() && update) {
            AdConfigManager.refresh()
            RealizationManager.reSetQid(iqd)
            LiveEventBus.get("key_myapplication_qid_change", Boolean::class.java)
                .post(true)
        }
    }
}
