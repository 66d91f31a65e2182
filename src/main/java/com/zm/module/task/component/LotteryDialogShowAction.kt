/*
 * Prepares the shared lottery dialog with the given type. For type 2 it also records an
 * extra-coins tracking event and a report entry.
 */
package com.zm.module.task.component

import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import helpers.EventTracker

class LotteryDialogShowAction(private val type: Int): () -> Unit {
    override fun invoke() {
        WVJBWebX5ViewHelper.lotteryDialog.setType(type)
        if (type == 2) {
            EventTracker.track("user_action", listOf("lottery", "extra_gold_coins", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.ROUNDABOUT_EN.value, "ew_c")
        }
    }
}
