/*
 * Bridge handler with an empty body that ignores the payload and sends no result back.
 */
package com.zm.module.task.component

import wendu.WVJBWebView

object NoopHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(p0: Any?, p1: WVJBWebView.WVJBResponseCallback<Any?>?) {
    }
}
