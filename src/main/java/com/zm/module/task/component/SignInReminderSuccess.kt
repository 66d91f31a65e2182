/*
 * Handles a successful sign-in reminder opt-in. It deletes three earlier calendar events by exact
 * title, calls showReminder for indices 0 through 6 and scheduleReminder only for index 0. It then
 * shows a toast, records a tracking event and answers the web page with "1".
 */
package com.zm.module.task.component

import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.router.Router
import com.zm.common.util.ToastUtils
import helpers.EventTracker
import helpers.MessageDisplay
import wendu.WVJBWebView

fun signInReminderSuccess(permissions: RxPermissions, callback: WVJBWebView.WVJBResponseCallback<Any>) {
    MessageDisplay.deleteCalendarEvent(Router.context(), "【查查天气】签到领金币啦!")
    MessageDisplay.deleteCalendarEvent(Router.context(), "【查查天气】手指点一点，奖励轻松得，勤签到快提现")
    MessageDisplay.deleteCalendarEvent(Router.context(), "【查查天气】幸运大转盘，看图猜答案，动手动脑赢金币")

    for (index in 0..6) {
        WVJBWebX5ViewHelper.showReminder(index)
        if (index == 0) {
            WVJBWebX5ViewHelper.scheduleReminder(index)
        }
    }
    ToastUtils.show("开启签到通知成功")
    EventTracker.track("user_action", listOf("null", "zz_task_reminderpop_allow", "null", "null"))
    callback.onResult("1")
}
