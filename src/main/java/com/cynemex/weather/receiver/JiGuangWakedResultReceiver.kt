/*
 * Reports a JPush wake-up of the app. When the SDK calls onWake, the base handling runs first,
 * then the wake type is logged and sent both to EventTracker and to BigDataReportV2 under "wk_s".
 */
package com.cynemex.weather.receiver

import android.content.Context
import android.util.Log
import cn.jpush.android.service.WakedResultReceiver
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import helpers.EventTracker

class JiGuangWakedResultReceiver : WakedResultReceiver() {
    override fun onWake(context: Context?, wakeType: Int) {
        super.onWake(context, wakeType)
        Log.d("JiGuangWake", "JiGuangWakedResultReceiver onWake")
        EventTracker.track(
            "user_action", listOf(
                "jg", "wake_success", "null", "null", "$wakeType"
            )
        )
        BigDataReportV2.report(BigDataReportKey.JIGUANG_ALIVE_EN.value, "wk_s", listOf("$wakeType"))
    }
}
