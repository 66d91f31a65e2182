package com.cynemex.module.weather.data

/** A period of the day (epoch milliseconds, end exclusive) in which the popup was shown. */
data class OperateConfigPeriod(val start: Long, val end: Long)
