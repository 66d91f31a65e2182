/*
 * Groups a list of EggType entries with integer times and type values.
 */
package com.cynemex.module.weather.data

data class GoldenEggEntity(
    val list: List<EggType>,
    val times: Int,
    val type: Int
)
