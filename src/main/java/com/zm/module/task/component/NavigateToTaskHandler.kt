/*
 * Bridge handler that fetches the main service from the router and selects the bottom-navigation
 * tab for the task index path, without answering the page.
 */
package com.zm.module.task.component

import com.zm.common.router.Router
import service.OnBottomNavigationSelected
import wendu.WVJBWebView

object NavigateToTaskHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(p0: Any?, p1: WVJBWebView.WVJBResponseCallback<Any?>?) {
        (Router.getService("/main/service") as OnBottomNavigationSelected).selectTabByPath("/module_task/index")
    }
}
