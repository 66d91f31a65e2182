/*
 * Answers a web page request with one JSON string describing the device and session: platform, app
 * version, login token, several device identifiers, user id and qid. All of these are read from
 * app-wide configuration at call time, and the incoming data is ignored.
 */
package com.zm.module.task.component

import com.zm.common.BaseApplication
import configs.TokenManager
import configs.Constants
import org.json.JSONException
import org.json.JSONObject
import wendu.WVJBWebView

class DeviceInfoHandler<T, R> : WVJBWebView.WVJBHandler<Any, Any> {
    companion object {
        val instance = DeviceInfoHandler<Any, Any>()
    }

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val json = JSONObject()
            json.put("platform", "android")
            json.put("version", Constants.appConfig.version())
            json.put("token", TokenManager.getToken(BaseApplication.getApp()))
            json.put("android_device_id", Constants.appConfig.deviceId())
            json.put("android_imei", Constants.appConfig.imei())
            json.put("android_uuid", Constants.appConfig.uuid())
            json.put("udi", Constants.appConfig.udi)
            json.put("uid", Constants.userId)
            json.put("qid", Constants.appConfig.qid())
            callback.onResult(json.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
