package com.mx.weather.datareport

import com.zm.common.util.Logger

/**
 * Reports an action on a report stream, and the daily alive report.
 */
object BigDataReportV2 {
    fun report(key: String, action: String) {
        Logger.tag("BigDataReport").d("$key $action")
    }

    fun report(key: String, action: String, fields: List<String>) {
        Logger.tag("BigDataReport").d("$key $action ${fields.joinToString(",")}")
    }

    fun reportDayAlive(action: String, fields: List<String>) {
        Logger.tag("BigDataReport").d("day_alive $action ${fields.joinToString(",")}")
    }
}
