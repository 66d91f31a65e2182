/*
 * Either reports an existing session or sends the user to the login screen. When
 * appConfig.isLogin() returns false it answers true; otherwise it opens the login route with the
 * page's "from" value, records a login_click event and answers false.
 */
package com.zm.module.task.component

import com.zm.common.router.Router
import configs.Constants
import helpers.EventTracker
import kotlin.collections.listOf
import org.json.JSONObject
import wendu.WVJBWebView

class LoginHandler<T, R> : WVJBWebView.WVJBHandler<Any, Any> {
    companion object {
        val instance = LoginHandler<Any, Any>()
    }

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val isLogin = !Constants.appConfig.isLogin()
            if (isLogin) {
                callback.onResult(true)
            } else {
                val json = JSONObject(data.toString())
                // A missing "from" becomes the empty string, which is still passed to both the
                // route and the event.
                val from = if (json.has("from")) json.getString("from") else ""
                Router.navigate("/module_mine/index/login", mapOf("from" to from))
                if (from != null) {
                    EventTracker.track(
                        "user_action", listOf(
                            "login", "login_click", "null", "null", from
                        )
                    )
                }
                callback.onResult(false)
            }
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }
}
