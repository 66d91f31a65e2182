package com.zm.module.task.component

import wendu.WVJBWebView

object NoopHandler : WVJBWebView.k<Any?, Any?> {
    override fun a(p0: Any?, p1: WVJBWebView.n<Any?>?) {
    }
}
