/*
 * Copies the "text" field of a JSON message from the web page to the system clipboard, labelled
 * with the app name. It answers "1" on success, or "0" when the field is absent or any step
 * throws.
 */
package com.zm.module.task.component

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.zm.common.BaseActivity
import configs.Constants
import org.json.JSONObject
import wendu.WVJBWebView

class CopyTextHandler<T, R> : WVJBWebView.WVJBHandler<Any, Any> {
    companion object {
        val instance = CopyTextHandler<Any, Any>()
    }

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            // data is read through toString(), so it must be a JSON object string; a parse error
            // lands in the catch and answers "0".
            val json = JSONObject(data.toString())
            if (json.has("text")) {
                val text = json.getString("text")
                // 没有当前 Activity 时转换失败，回调 "0"
                val cm =
                    BaseActivity.currentActivity()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText(Constants.appConfig.appName(), text))
                callback.onResult("1")
            } else {
                callback.onResult("0")
            }
        } catch (e: Exception) {
            callback.onResult("0")
        }

    }
}
