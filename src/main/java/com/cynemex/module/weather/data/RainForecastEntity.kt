package com.cynemex.module.weather.data

/**
 * 降雨预报 (/weather/rainLive and DayWeatherEntity.rainInfo). The coordinates may be missing, in
 * which case a fixed fallback is used.
 */
class RainForecastEntity {
    var msg: String = ""
    var longitude: String? = ""
    var latitude: String? = ""
}
