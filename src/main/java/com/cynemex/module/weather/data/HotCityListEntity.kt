package com.cynemex.module.weather.data

/**
 * 热门城市实体类
 */
data class HotCityListEntity(
    val city_id: String,
    val city_name: String
)
