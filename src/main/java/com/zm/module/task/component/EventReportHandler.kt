/*
 * Forwards a page event to EventTracker. "act" becomes the event key, and the optional "data"
 * string is split on commas to form the payload list. It answers "1" after tracking, and "0" when
 * act is missing or anything throws.
 */
package com.zm.module.task.component

import helpers.EventTracker
import org.json.JSONObject
import wendu.WVJBWebView

/**
 * @Description: 上报事件
 * @Function: {"act": "eventKey","data":"1,2,3"}
 */
object EventReportHandler: WVJBWebView.WVJBHandler<Any, Any> {
    @Suppress("UNCHECKED_CAST")
    override fun handler(data: Any, responseCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val dataJson = JSONObject(data.toString())
            if (dataJson.has("act")) {
                // The cast throws when act is not a JSON string, for example a number. That
                // exception is caught and answered with "0".
                val act = dataJson[("act")] as String
                if(dataJson.has("data")){
                    val dataStr = dataJson[("data")] as String
                    // "1,2,3" gives ["1","2","3"]. An empty string gives one empty element, and
                    // spaces around items are kept.
                    val payloadList = dataStr.split(",")
                    EventTracker.track(act, payloadList)
                }else{
                    EventTracker.track(act, emptyList())
                }
                responseCallback.onResult("1")
            } else {
                responseCallback.onResult("0")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            responseCallback.onResult("0")
        }
    }
}
