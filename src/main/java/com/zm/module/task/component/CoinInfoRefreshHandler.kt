package com.zm.module.task.component

import livedata.CoinInfoLiveData
import wendu.WVJBWebView

object CoinInfoRefreshHandler : WVJBWebView.k<Any?, Any?> {
    override fun a(p0: Any?, p1: WVJBWebView.n<Any?>?) {
        CoinInfoLiveData.refresh()
        p1?.onResult("1")
    }
}
