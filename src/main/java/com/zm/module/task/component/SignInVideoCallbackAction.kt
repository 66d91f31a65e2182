/*
 * Runs after the sign-in reward video succeeds: it dismisses the shared sign-in dialog if attached
 * and records the success event and report. It then calls the page handler "signInVideoAdCallback"
 * without data.
 */
package com.zm.module.task.component

import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import helpers.EventTracker
import kotlin.collections.listOf
import wendu.WVJBWebView

/**
 * 签到回调方法
 */
class SignInVideoCallbackAction(private val view: WVJBWebView) : Function0<Unit> {
    override fun invoke() {
        if (WVJBWebX5ViewHelper.signInDialog.isAdded) {
            WVJBWebX5ViewHelper.signInDialog.dismissAllowingStateLoss()
        }
        EventTracker.track(
            "user_action", listOf(
                "null", "zz_sign_2b_video_play_success", "null", "null"
            )
        )
        BigDataReportV2.report(BigDataReportKey.TASK_SIGN_EN.value, "vd_o")
        view.callHandler("signInVideoAdCallback")
    }
}
