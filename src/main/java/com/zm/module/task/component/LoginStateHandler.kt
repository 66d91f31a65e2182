/*
 * Answers the web page with a Boolean that is the negation of appConfig.isLogin(), the same check
 * LoginHandler uses; if that check throws, the string "0" is sent instead.
 */
package com.zm.module.task.component

import configs.Constants
import wendu.WVJBWebView

class LoginStateHandler<T, R> : WVJBWebView.WVJBHandler<Any, Any> {
    companion object {
        val instance = LoginStateHandler<Any, Any>()
    }

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val isLogin = !Constants.appConfig.isLogin()
            callback.onResult(isLogin)
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }
}
