/*
 * Four nullable DayWeatherEntity slots, each defaulting to null, so any may be absent.
 */
package com.cynemex.module.weather.data

data class TwoDaysEntity(
    var now: DayWeatherEntity? = null,
    var today: DayWeatherEntity? = null,
    var nextday: DayWeatherEntity? = null,
    var lastday: DayWeatherEntity? = null
)
