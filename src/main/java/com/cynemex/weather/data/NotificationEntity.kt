package com.cynemex.weather.data

/**
 * The hourly weather notification for the user's city.
 */
class NotificationEntity {
    var air_level: String = ""
    var air_quality: String = ""
    var times: String = ""
    var min_temperature: String = ""
    var max_temperature: String = ""
    var weather: String = ""
    var message: String? = null
    var temperature: String = ""
}
