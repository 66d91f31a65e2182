/*
 * Close callback for the normal ad dialog: forwards the close code to the page handler named
 * callbackName, dismisses the dialog if it is attached, and records a close event. For adType
 * "redpacketrain" and index 2, the event is "redpacketrain_close_2" and the extra report value is
 * "2_cl".
 */
package com.zm.module.task.component

import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import helpers.EventTracker
import kotlin.collections.listOf
import wendu.WVJBWebView

class NormalAdCloseAction(private val view: WVJBWebView, private val callbackName: String, private val adType: String, private val index: Int) : Function1<Int, Unit> {
    override fun invoke(p1: Int) {
        view.callHandler(callbackName, p1)
        if (WVJBWebX5ViewHelper.normalAdDialog.isAdded) {
            WVJBWebX5ViewHelper.normalAdDialog.dismissAllowingStateLoss()
        }
        EventTracker.track(
            "user_action", listOf(
                adType, "${adType}_close_$index", "null", "null"
            )
        )
        if (adType == "redpacketrain") {
            BigDataReportV2.report(BigDataReportKey.RED_RAIN_EN.value, "${index}_cl")
        }
    }
}
