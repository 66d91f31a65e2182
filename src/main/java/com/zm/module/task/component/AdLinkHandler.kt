/*
 * Reports an ad strategy event from a web-page bridge call, but only when
 * WVJBWebX5ViewHelper.shouldHandleLongUrl accepts the payload's URL. The JSON is parsed, the
 * helper checks the URL and marks it, and then the "act" value picks one AdConfigManager log call.
 * The page gets "1" whenever the work finishes without an exception, even if the URL or the event
 * fields are absent, and "0" only when an exception is thrown.
 */
package com.zm.module.task.component

import ad.repository.AdConfigManager
import org.json.JSONObject
import wendu.WVJBWebView

/**
 * 广告链接处理器
 */
object AdLinkHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, responseCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val dataJson = JSONObject(data.toString())
            if (dataJson.has("url")) {
                val url = dataJson.getString("url")
                val helper = WVJBWebX5ViewHelper
                
                if (helper.shouldHandleLongUrl(url)) {
                    // The URL is marked before the event fields are checked, so it is marked even
                    // when no event ends up being logged.
                    helper.markLongUrlHandled(url)

                    // All three keys must be present. If one is missing, logging is skipped but
                    // the page still gets "1". getInt throws for a non-numeric strategy_id, and
                    // that path answers "0".
                    if (dataJson.has("act") && dataJson.has("name") && dataJson.has("strategy_id")) {
                        val act = dataJson.getString("act")
                        val name = dataJson.getString("name")
                        val strategyId = dataJson.getInt("strategy_id")

                        // An act value that matches no branch logs nothing. Every call passes an
                        // empty session, and every call that takes a level passes -1.
                        when (act) {
                            "entrance" -> AdConfigManager.logEntrance(name, strategyId, "")
                            "timeout" -> AdConfigManager.logTimeout(name, strategyId, "", -1)
                            "fail" -> AdConfigManager.logFail(name, strategyId, session = "", level = -1)
                            "apply_sucess" -> AdConfigManager.logApplySuccess(name, strategyId, "", -1)
                            "apply" -> AdConfigManager.logApply(name, strategyId, "", -1)
                            "loading" -> AdConfigManager.logLoading(name, strategyId, session = "", level = -1)
                            "click_baidussp" -> AdConfigManager.logClickBaidu(name, strategyId, session = "", level = -1)
                        }
                    }
                }
            }

            responseCallback.onResult("1")
        } catch (e: Exception) {
            responseCallback.onResult("0")
        }
    }
}
