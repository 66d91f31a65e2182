/*
 * Subclassing TypeToken keeps the List<WeatherModel> type at runtime so Gson can parse it.
 */
package com.cynemex.module.weather.component

import com.google.gson.reflect.TypeToken
import data.WeatherModel

class WeatherListTypeToken : TypeToken<List<WeatherModel>>()
