package com.zm.module.task.component

import wendu.WVJBWebView

class ReloadHandler<T, R>(private val view: WVJBWebView) : WVJBWebView.k<Any, Any> {

    override fun a(data: Any, callback: WVJBWebView.n<Any>) {
        try {
            view.reload()
            view.clearHistory()
            callback.onResult("1")
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }
}
