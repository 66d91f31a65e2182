/*
 * Turns a JSON object from the page into a Kotlin map and sends the map back as the result. If
 * parsing or copying throws, it answers "0" instead.
 */
package com.zm.module.task.component

import org.json.JSONObject
import wendu.WVJBWebView

/**
 * @Description: JSON转MAP
 * @Function: {"key":"testkey", "value":"testvalue"}
 */
object JsonToMapHandler:WVJBWebView.WVJBHandler<Any, Any>{
    override fun handler(data: Any, responseCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val dataJson = JSONObject(data.toString())
            val keys: Iterator<*> = dataJson.keys()
            val payloadMap = mutableMapOf<String,Any>()
            while(keys.hasNext()){
                val key = keys.next() as String
                // Values are stored as JSONObject.get returns them, so nested objects stay
                // JSONObject or JSONArray and a JSON null becomes JSONObject.NULL.
                val value:Any = dataJson.get(key)
                payloadMap[key] = value
            }
            // "{}" gives an empty map.
            responseCallback.onResult(payloadMap)
        } catch (e: Throwable) {
            e.printStackTrace()
            responseCallback.onResult("0")
        }
    }
}
