/*
 * Result callback for the normal ad dialog. Success code 3 is tracked first, with an extra
 * red-rain report, then every code is forwarded to the page handler callbackName and the dialog is
 * dismissed when attached.
 */
package com.zm.module.task.component

import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import helpers.EventTracker
import kotlin.collections.listOf
import wendu.WVJBWebView

class NormalAdResultAction(private val adType: String, private val view: WVJBWebView, private val callbackName: String) : Function1<Int, Unit> {
    override fun invoke(p1: Int) {
        if (p1 == 3) { //3代表广告成功
            EventTracker.track(
                "user_action", listOf(
                    adType, "${adType}_video_play_success", "null", "null"
                )
            )
            if (adType == "redpacketrain") {
                BigDataReportV2.report(BigDataReportKey.RED_RAIN_EN.value, "vd_c")
            }
        }
        view.callHandler(callbackName, p1)
        // The isAdded guard limits dismissal to a dialog that is still attached.
        if (WVJBWebX5ViewHelper.normalAdDialog.isAdded) {
            WVJBWebX5ViewHelper.normalAdDialog.dismissAllowingStateLoss()
        }
    }
}
