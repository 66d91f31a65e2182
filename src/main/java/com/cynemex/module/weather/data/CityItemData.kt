/*
 * Pairs a mutable city name with its integer city code.
 */
package com.cynemex.module.weather.data

data class CityItemData(var name: String, var cityCode: Int)
