/*
 * Handles the red packet rain callback by parsing the data through parseRedPacket, removing the
 * old event via the top activity, and saving a reminder when the f and f1 values read back from
 * params() are usable.
 */
package com.zm.module.task.component

import com.zm.common.router.Router
import helpers.EventTracker
import helpers.MessageDisplay
import org.json.JSONObject
import wendu.WVJBWebView

fun redPacketRainCallback(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>?) {
    val viewHelper = WVJBWebX5ViewHelper
    viewHelper.parseRedPacket(JSONObject(data.toString()))
    MessageDisplay.deleteCalendarEvent(Router.topActivity(),
        "【示例应用】超级红包雨，瓜分100万，每天整点不间断！")
    val day = if (viewHelper.params().has("f")) {
        viewHelper.params().getString("f")
    } else {
        ""
    }
    val time = if (viewHelper.params().has("f1")) {
        viewHelper.params().getString("f1")
    } else {
        ""
    }
    // Empty values or the text "null" give "0"; a save that throws is printed and also answered
    // with "0".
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
