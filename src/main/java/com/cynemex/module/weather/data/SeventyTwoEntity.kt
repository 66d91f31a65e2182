package com.cynemex.module.weather.data

/**
 * One day's detail (/weather/newLifeWeather): the day's weather and its life-index list.
 */
class SeventyTwoEntity {
    var weather: Weather? = null
    var life: MutableList<WeatherAdviceData>? = null

    /**
     * zw is the UV level; sunrise and sunset are shown as sent, e.g. "06:12".
     */
    class Weather {
        var day_weather: String = ""
        var max_temperature: Int = 0
        var min_temperature: Int = 0
        var wind_speed: String = ""
        var wind: String = ""
        var humidity: String = ""
        var air_level: String = ""
        var zw: String = ""
        var sunrise: String = ""
        var sunset: String = ""
    }
}
