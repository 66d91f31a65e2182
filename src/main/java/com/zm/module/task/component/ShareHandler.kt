/*
 * Bridge handler that reads title, summary, url and image URL from the payload, uses an empty
 * string for each missing one, and starts a share only when url is present.
 */
package com.zm.module.task.component

import com.zm.module.share.ShareUntil
import org.json.JSONObject
import wendu.WVJBWebView

object ShareHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(p0: Any?, p1: WVJBWebView.WVJBResponseCallback<Any?>?) {
        // A non-JSON payload throws here without being caught, so no result is sent.
        val json = JSONObject(p0.toString())
        val title = if (json.has("title")) json.getString("title") else ""
        val summary = if (json.has("summary")) json.getString("summary") else ""
        val url = if (json.has("url")) json.getString("url") else ""
        val imgUrl = if (json.has("imgUrl")) json.getString("imgUrl") else ""
        // Only url is required: a payload holding just a url shares with empty title, summary and
        // image, while one without a url gets "0".
        if (url.isNotEmpty()) {
            ShareUntil.share(url, title, summary, imgUrl)
            p1?.onResult("1")
        } else {
            p1?.onResult("0")
        }
    }
}
