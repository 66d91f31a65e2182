/*
 * Saves a red packet rain calendar reminder from the page's JSON data, after deleting the existing
 * red packet rain event, and replies "1" on success or "0" otherwise.
 */
package com.zm.module.task.component

import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import helpers.EventTracker
import helpers.MessageDisplay
import org.json.JSONObject
import wendu.WVJBWebView

fun redPacketRainCalendarTask(permissions: RxPermissions, data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>?) {
    val viewHelper = WVJBWebX5ViewHelper
    viewHelper.params = JSONObject(data.toString())
    MessageDisplay.deleteCalendarEvent(BaseActivity.currentActivity(),
        "【示例应用】超级红包雨，瓜分100万，每天整点不间断！")
    // A missing f or f1 key becomes an empty string, which the check below turns into a "0" reply.
    val day = if (viewHelper.params.has("f")) {
        viewHelper.params.getString("f")
    } else {
        ""
    }
    val time = if (viewHelper.params.has("f1")) {
        viewHelper.params.getString("f1")
    } else {
        ""
    }
    // Both values must be non-empty and not the literal text "null"; for example, f1 = "null"
    // replies "0" without saving.
    if (day.isNotEmpty() && time.isNotEmpty() && day != "null" && time != "null") {
        try {
            viewHelper.saveRedPacket(day, time)
            com.zm.common.util.ToastUtils.show("开启红包雨提醒成功")
            EventTracker.track("user_action", listOf<String?>("null", "redpacketrain_rili_click", "null", "null"))
            callback?.onResult("1")
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.onResult("0")
        }
    } else {
        callback?.onResult("0")
    }
}
