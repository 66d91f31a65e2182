package com.cynemex.module.weather.data

/**
 * An operation popup as /pop/configs hands it out: what the dialog shows (pic, coin, the link it
 * opens, whether it has a close button) and when (popup_time_type 1: every popup_interval seconds,
 * 2: once in each popup_interval-second period, at most popup_frequency times a day).
 */
data class OperateConfig(
    val uid: Int,
    val pop_id: Int,
    val pic: String?,
    val coin: Int,
    val ad_pos: String,
    val url: String,
    val pop_type: Int,
    val pop_style: Int,
    val close_btn: Int?,
    val popup_interval: Int,
    val popup_frequency: Int,
    val popup_time_type: Int
)
