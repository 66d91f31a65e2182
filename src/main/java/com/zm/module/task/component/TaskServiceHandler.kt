package com.zm.module.task.component

import com.zm.common.router.Router
import service.ITaskService
import wendu.WVJBWebView

object TaskServiceHandler : WVJBWebView.k<Any?, Any?> {
    override fun a(p0: Any?, p1: WVJBWebView.n<Any?>?) {
        (Router.getService("/task/service") as ITaskService).updateTaskState(false)
    }
}
