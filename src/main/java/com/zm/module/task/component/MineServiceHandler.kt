package com.zm.module.task.component

import com.zm.common.router.Router
import service.IMineService
import wendu.WVJBWebView

object MineServiceHandler : WVJBWebView.k<Any, Any> {
    override fun a(parameter: Any?, varid: WVJBWebView.n<Any>?) {
        val service = Router.getService("/mine/service") as IMineService
        service.setTab(parameter?.toString()?:"1")

    }
}
