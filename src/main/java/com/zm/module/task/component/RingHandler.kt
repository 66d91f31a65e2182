/*
 * Starts the RingUtils ring whenever the page calls; the payload is ignored and the callback is
 * never answered.
 */
package com.zm.module.task.component

import utils.RingUtils
import wendu.WVJBWebView

object RingHandler: WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, responseCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        RingUtils.startRing()

    }

}
