/*
 * Bridge handler that reads a JSON payload from the page and, from its url field, either brings up
 * the app's tab host on one of five known tab paths or hands the url to the router. Replies go
 * through the callback only on failure, with "0".
 */
package com.zm.module.task.component

import com.zm.common.router.Router
import org.json.JSONObject
import service.OnBottomNavigationSelected
import wendu.WVJBWebView

object BottomNavigationJumpHandler: WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            // The payload is stringified first, so a null payload becomes the text "null", fails
            // parsing, and lands in the catch, which replies "0".
            val json = JSONObject(data.toString())
            if (json.has("url")) {
                val url = json.getString("url")
                val router = Router
                // The cast throws if the service is missing or has another type; the catch below
                // then replies "0".
                val mainService = router.getService("/main/service") as OnBottomNavigationSelected
                when(url){
                    "/module_weather/main" -> {
                        // Each tab case navigates to /app/index first so the tab host is shown,
                        // then asks the main service to select the tab, and returns without
                        // replying.
                        router.navigate("/app/index")
                        mainService.selectTabByPath("/module_weather/main")
                        return
                    }
                    "/module_calendar/index" -> {
                        router.navigate("/app/index")
                        mainService.selectTabByPath("/module_calendar/index")
                        return
                    }
                    "/module_task/active" -> {
                        router.navigate("/app/index")
                        mainService.selectTabByPath("/module_task/active")
                        return
                    }
                    "/module_task/index" -> {
                        router.navigate("/app/index")
                        mainService.selectTabByPath("/module_task/index")
                        return
                    }
                    "/module_mine/index" -> {
                        router.navigate("/app/index")
                        mainService.selectTabByPath("/module_mine/index")
                        return
                    }
                    else ->{}
                }
                // Any url not matched above, for example a full web link, is opened by the router,
                // again with no reply.
                router.openUrl(url)
            } else {
                // A payload without a url key replies "0".
                callback.onResult("0")
            }
        }catch (e: Throwable){
            e.printStackTrace()
            callback.onResult("0")
        }
    }

}
