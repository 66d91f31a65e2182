/*
 * Immutable value holding integer type and position with city_id and city_name strings.
 */
package com.cynemex.module.weather.data

data class UpdateCityData(val type: Int, val position: Int, val city_id: String, val city_name: String)
