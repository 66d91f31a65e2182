/*
 * Opens the URL in the page's JSON "url" field through the app router; a missing field, or any
 * Throwable while parsing or routing, answers "0".
 */
package com.zm.module.task.component

import android.net.Uri
import com.zm.common.router.Router
import org.json.JSONObject
import wendu.WVJBWebView

class OpenUrlHandler2<T, R> : WVJBWebView.WVJBHandler<Any, Any> {
    companion object {
        val instance = OpenUrlHandler2<Any, Any>()
    }

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val json = JSONObject(data.toString())
            if (json.has("url")) {
                // Uri.parse does not validate, so a malformed value still reaches the router as
                // text.
                val uri = Uri.parse(json.getString("url"))
                Router.openUrl(uri.toString())
            } else {
                callback.onResult("0")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }

    }
}
