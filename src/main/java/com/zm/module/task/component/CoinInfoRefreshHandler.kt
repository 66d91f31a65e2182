/*
 * Bridge handler that refreshes the shared coin-info data, whatever the page sent, and then always
 * answers "1".
 */
package com.zm.module.task.component

import livedata.CoinInfoLiveData
import wendu.WVJBWebView

object CoinInfoRefreshHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(p0: Any?, p1: WVJBWebView.WVJBResponseCallback<Any?>?) {
        CoinInfoLiveData.refresh()
        p1?.onResult("1")
    }
}
