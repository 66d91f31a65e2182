package com.cynemex.module.weather.data

/**
 * 每日天气
 */
data class DayWeatherEntity(
    val temperature: Int = 0,
    val air_quality: Int = 0,
    val rainInfo: RainForecastEntity? = null,
    val day: String? = "",
    val max_temperature: Int = 0,
    val min_temperature: Int = 0,
    val weather: String = "",
    val air_level: String = "",
    val wind: String = "",
    val wind_speed: String = "",
    val humidity: String = "",
    val fs: String = ""
)
