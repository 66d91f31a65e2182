package com.zm.module.task.component

import utils.RingUtils
import wendu.WVJBWebView

object RingHandler: WVJBWebView.k<Any, Any> {
    override fun a(data: Any, responseCallback: WVJBWebView.n<Any>) {
        RingUtils.startRing()

    }

}
