/*
 * Bridge handler that fetches the task service from the router and calls updateTaskState(false),
 * sending no result back to the page.
 */
package com.zm.module.task.component

import com.zm.common.router.Router
import service.ITaskService
import wendu.WVJBWebView

object TaskServiceHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(p0: Any?, p1: WVJBWebView.WVJBResponseCallback<Any?>?) {
        (Router.getService("/task/service") as ITaskService).updateTaskState(false)
    }
}
