package com.zm.module.task.component

import com.zm.common.router.Router
import wendu.WVJBWebView

object ResetHandler : WVJBWebView.k<Any?, Any?> {
    override fun a(p0: Any?, p1: WVJBWebView.n<Any?>?) {
        Router.reset()
    }
}
