/*
 * Switches the mine module's tab through the service registered at "/mine/service". It uses "1"
 * when the parameter is null and never answers the callback.
 */
package com.zm.module.task.component

import com.zm.common.router.Router
import service.IMineService
import wendu.WVJBWebView

object MineServiceHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(parameter: Any?, varid: WVJBWebView.WVJBResponseCallback<Any>?) {
        val service = Router.getService("/mine/service") as IMineService
        service.setTab(parameter?.toString()?:"1")

    }
}
