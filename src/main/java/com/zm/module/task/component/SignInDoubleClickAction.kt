/*
 * Handles the double-reward button of the sign-in dialog: it asks the shared dialog to double the
 * sign-in for the given day. It then records the click both as a tracked event and as a report
 * under the task sign key.
 */
package com.zm.module.task.component

import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import helpers.EventTracker
import kotlin.collections.listOf

/**
 * 签到弹窗点击双倍
 */
class SignInDoubleClickAction(private val day: Int) : Function0<Unit> {
    override fun invoke() {
        WVJBWebX5ViewHelper.signInDialog.doubleSignIn(day)
        EventTracker.track(
            "user_action", listOf(
                "null", "zz_sign_pop_double_click", "null", "null"
            )
        )
        BigDataReportV2.report(BigDataReportKey.TASK_SIGN_EN.value, "fb_b_c")
    }
}
