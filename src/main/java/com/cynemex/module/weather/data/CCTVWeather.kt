/*
 * Gson fills img and video from the JSON keys img_zm and video_zm.
 */
package com.cynemex.module.weather.data

import com.google.gson.annotations.SerializedName

class CCTVWeather {
    @SerializedName("img_zm")
    val img: String? = ""

    @SerializedName("video_zm")
    val video: String? = ""

    val title: String? = ""
}
