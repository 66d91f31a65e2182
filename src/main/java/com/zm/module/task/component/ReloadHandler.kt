/*
 * Reloads the bound web view, clears its back history and answers "1", or "0" if either call
 * throws; because it holds a view, it has no shared instance.
 */
package com.zm.module.task.component

import wendu.WVJBWebView

class ReloadHandler<T, R>(private val view: WVJBWebView) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            view.reload()
            view.clearHistory()
            callback.onResult("1")
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }
}
