/*
 * Holds a name string alongside imgUrl, which is declared as an Int.
 */
package com.cynemex.module.weather.data

class WeatherActData(val name: String, val imgUrl: Int)
