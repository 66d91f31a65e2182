/*
 * Plain data holder for one entry, with text and integer fields.
 */
package com.cynemex.module.weather.data

data class EggType(
    val blessing: String,
    val coin: Int,
    val is_get: Int,
    val position: Int,
    val title: String,
    val type: Int
)
