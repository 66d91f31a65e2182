package com.cynemex.module.weather.data

import data.WeatherModel

/**
 * 当天数据小时数据
 */
data class DayHourEntity(
    val data: List<WeatherModel>,
    val sunrise: String,
    val sunset: String,
    val min_temp: Int = 0,
    val max_temp: Int = 0
)
