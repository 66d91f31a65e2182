/*
 * Adds two calendar events with fixed promotional titles through MessageDisplay, passing the
 * numbers 8 and 15 with them.
 */
package com.zm.module.task.component

import com.zm.common.Kue
import helpers.MessageDisplay

fun refreshCalendarDataTips() {
    MessageDisplay.addCalendarEvent(
        Kue.instance.context,
        "【示例应用】手指点一点，奖励轻松得，勤签到快提现",
        8
    )
    MessageDisplay.addCalendarEvent(
        Kue.instance.context,
        "【示例应用】幸运大转盘，看图猜答案，动手动脑赢金币",
        15
    )
}
