/*
 * Bridge handler that ignores its payload, calls Router.reset() and sends no result back to the
 * page.
 */
package com.zm.module.task.component

import com.zm.common.router.Router
import wendu.WVJBWebView

object ResetHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(p0: Any?, p1: WVJBWebView.WVJBResponseCallback<Any?>?) {
        Router.reset()
    }
}
