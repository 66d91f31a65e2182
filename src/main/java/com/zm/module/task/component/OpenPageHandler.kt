/*
 * Bridge handler that opens the page named by the payload's "url" field. Absolute links to one
 * customer-service host start a dedicated activity. Other absolute links, and relative paths after
 * the base URL is prefixed, go to the router's task page route. No branch answers the page.
 */
package com.zm.module.task.component

import android.content.Intent
import com.zm.common.BaseActivity
import com.zm.common.router.Router
import configs.AppEnvironment
import org.json.JSONObject
import wendu.WVJBWebView

object OpenPageHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(p0: Any?, p1: WVJBWebView.WVJBResponseCallback<Any?>?) {
        val json = JSONObject(p0.toString())
        // Without a url key nothing is opened, and a non-JSON payload throws out of the handler.
        if (json.has("url")) {
            val url = json.getString("url")
            // The prefix test matches both http and https, and a relative path "/help" becomes
            // baseUrl + "/help".
            if (url.startsWith("http")) {
                if (url.contains("ykf-webchat.7moor.com")) {
                    //在线客服链接自己打开
                    val intent = Intent(BaseActivity.currentActivity(), CustomerServiceActivity::class.java)
                    intent.putExtra("url", url)
                    intent.putExtra("no_bar", false)
                    // If no activity is current, the intent is built but never started.
                    BaseActivity.currentActivity()?.startActivity(intent)
                } else {
                    Router.navigate("/module_task/page", mapOf("url" to url))
                }
            } else {
                Router.navigate("/module_task/page", mapOf("url" to AppEnvironment.baseUrl + url))
            }
        }
    }
}
