/*
 * Stores one string key/value pair from the page in the app's shared preferences. It answers "1"
 * on success, and "0" when parsing fails or either field is missing.
 */
package com.zm.module.task.component

import com.zm.common.Kue
import org.json.JSONObject
import wendu.WVJBWebView

/**
 * @Description: 保存本地配置
 * @Function: {"key":"testkey", "value":"testvalue"}
 */
object PreferenceSaveHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, responseCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val dataJson = JSONObject(data.toString())
            val edit = Kue.instance.sharedPreferences.edit()
            val key: String = dataJson.getString("key")
            // getString turns non-string values into text, so {"key":"a","value":5} stores "5".
            val value: String = dataJson.getString("value")
            edit.putString(key, value)
            // apply() writes asynchronously, so "1" means the edit was queued, not that it was
            // written.
            edit.apply()
            responseCallback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            responseCallback.onResult("0")
        }
    }
}
