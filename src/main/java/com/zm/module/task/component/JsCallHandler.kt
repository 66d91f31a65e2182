package com.zm.module.task.component

import androidx.fragment.app.Fragment
import wendu.WVJBWebView

class JsCallHandler(
    private val fragment: Fragment,
    private val webView: WVJBWebView
) : WVJBWebView.k<Any?, Any?> {
    override fun a(p0: Any?, p1: WVJBWebView.n<Any?>?) {
        WVJBWebX5ViewHelper.handleJsCall(fragment, p0.toString(), p1!!, webView)
    }
}
