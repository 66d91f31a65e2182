package com.cynemex.module.weather.data

import data.WeatherModel

/**
 * 空气质量
 */
data class AirQualityEntity(
    val data: List<WeatherModel>,
    val max_quality: Int = 0,
    val min_quality: Int = 0
)
