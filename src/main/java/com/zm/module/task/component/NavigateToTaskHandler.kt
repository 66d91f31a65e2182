package com.zm.module.task.component

import com.zm.common.router.Router
import service.OnBottomNavigationSelected
import wendu.WVJBWebView

object NavigateToTaskHandler : WVJBWebView.k<Any?, Any?> {
    override fun a(p0: Any?, p1: WVJBWebView.n<Any?>?) {
        (Router.getService("/main/service") as OnBottomNavigationSelected).selectTabByPath("/module_task/index")
    }
}
