/*
 * Bridge handler that stores the page's "constellation" string in shared preferences under the
 * same key the get handler reads.
 */
package com.zm.module.task.component

import com.zm.common.Kue
import org.json.JSONObject
import wendu.WVJBWebView

object ConstellationSaveHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(p0: Any?, p1: WVJBWebView.WVJBResponseCallback<Any?>?) {
        try {
            // A missing field or a non-JSON payload throws here, so nothing is saved and the page
            // gets "0".
            val constellationInfo = JSONObject(p0.toString()).getString("constellation")
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so "1" can be sent before the disk write finishes.
            Kue.instance.sharedPreferences
                .edit()
                .putString("constellation_info", constellationInfo)
                .apply()

            p1?.onResult("1")
        } catch (e: Exception) {
            p1?.onResult("0")
        }
    }
}
