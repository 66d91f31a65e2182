package com.zm.module.task.component

import com.zm.common.Kue
import org.json.JSONObject
import wendu.WVJBWebView

object ConstellationSaveHandler : WVJBWebView.k<Any?, Any?> {
    override fun a(p0: Any?, p1: WVJBWebView.n<Any?>?) {
        try {
            val constellationInfo = JSONObject(p0.toString()).getString("constellation")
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
