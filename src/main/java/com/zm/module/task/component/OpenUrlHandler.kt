/*
 * Bridge handler that hands a non-empty "url" from the payload to the system as an ACTION_VIEW
 * intent, so another app such as a browser can open it.
 */
package com.zm.module.task.component

import android.content.Intent
import android.net.Uri
import com.zm.common.BaseActivity
import org.json.JSONObject
import wendu.WVJBWebView

object OpenUrlHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(p0: Any?, p1: WVJBWebView.WVJBResponseCallback<Any?>?) {
        val json = JSONObject(p0.toString())
        // optString returns an empty string when the key is missing, so an absent url already
        // stops at the emptiness check.
        val url = json.optString("url")
        if (url.isNotEmpty()) {
            if (json.has("url")) {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.data = Uri.parse(url)
                // With no current activity the intent is not started.
                BaseActivity.currentActivity()?.startActivity(intent)
            }
        }
    }
}
