/*
 * Bridge handler that forwards the raw payload string, the response callback and the web view to
 * the helper, and sends no result of its own.
 */
package com.zm.module.task.component

import androidx.fragment.app.Fragment
import wendu.WVJBWebView

class JsCallHandler(
    private val fragment: Fragment,
    private val webView: WVJBWebView
) : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(p0: Any?, p1: WVJBWebView.WVJBResponseCallback<Any?>?) {
        // A null callback throws a NullPointerException here, because nothing catches it.
        WVJBWebX5ViewHelper.handleJsCall(fragment, p0.toString(), p1!!, webView)
    }
}
