/*
 * Holds one navigation-bar column as its id, column and name strings.
 */
package com.cynemex.module.weather.data

data class NewsNaviBarEntity(
    val column_id: String,
    val column: String,
    val name: String
)
