/*
 * Bridge handler that returns a stored value for the payload's "key": the TokenManager token for
 * SAVE_TOKEN, otherwise the shared-preferences string, or "-1" when that key is unset.
 */
package com.zm.module.task.component

import com.zm.common.BaseApplication
import com.zm.common.Kue
import configs.TokenManager
import org.json.JSONObject
import wendu.WVJBWebView

object StorageGetHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(p0: Any?, p1: WVJBWebView.WVJBResponseCallback<Any?>?) {
        try {
            val json = JSONObject(p0.toString())
            val code: String? = if (json.getString("key") == "SAVE_TOKEN") {
                //获取token信息
                TokenManager.getToken(BaseApplication.getApp())
            } else {
                Kue.instance.sharedPreferences.getString(json.getString("key"), "-1")
            }
            p1?.onResult(code)
        } catch (e: Throwable) {
            // A parse error or a missing key only prints the stack trace, and the page gets no
            // answer.
            e.printStackTrace()
        }
    }

}
