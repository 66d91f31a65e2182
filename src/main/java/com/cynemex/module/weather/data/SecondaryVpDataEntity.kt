package com.cynemex.module.weather.data

/**
 * One page of the air-quality pager: type 1 = 48 hours, 2 = 15 days. flag is passed by the caller
 * but not read.
 */
class SecondaryVpDataEntity(val type: Int, val cityId: String, val flag: Int = 0)
