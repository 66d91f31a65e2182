/*
 * Data class wrapping a single is_check value stored as a String.
 */
package com.cynemex.module.weather.data

data class WidgetCheckEntity(val is_check: String) {

}
