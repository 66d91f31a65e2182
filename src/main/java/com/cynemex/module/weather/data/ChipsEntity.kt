/*
 * Holds a single chip count, which defaults to 0 when not given.
 */
package com.cynemex.module.weather.data

data class ChipsEntity(
    val chip: Int = 0
)
