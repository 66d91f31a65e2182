/*
 * Turns weather-condition text and air-quality text into drawable resource ids through exact-match
 * when tables, always returning some icon. getWeatherIcon and getWeatherIconLegacy hold the same
 * keys and differ only in the drawable family they return. NotificationHelper uses the legacy
 * table for its weather icon and getAirQualityIcon for its air badge. Nothing is trimmed or
 * normalised before matching.
 */
package com.cynemex.weather.utils

import com.cynemex.weather.R

/**
 * 天气图标映射工具
 */
object WeatherIconMapper {

    /**
     * 获取天气图标
     */
    fun getWeatherIcon(weather: String): Int {
        // Matching is exact string equality, so text with spaces or an unlisted combination falls
        // to weather_99, the same icon as 无; for example 小到中雨 gives weather_21 but 小雨到中雨 gives
        // weather_99. Branch order has no effect because every key is distinct.
        return when (weather) {
            "晴" -> R.drawable.weather_00
            "多云" -> R.drawable.weather_01
            "阴" -> R.drawable.weather_02
            "阵雨" -> R.drawable.weather_03
            "雷阵雨" -> R.drawable.weather_04
            "雷阵雨伴有冰雹" -> R.drawable.weather_05
            "雨夹雪" -> R.drawable.weather_06
            "小雨" -> R.drawable.weather_07
            "中雨" -> R.drawable.weather_08
            "大雨" -> R.drawable.weather_09
            "暴雨" -> R.drawable.weather_10
            "大暴雨" -> R.drawable.weather_11
            "特大暴雨" -> R.drawable.weather_12
            "阵雪" -> R.drawable.weather_13
            "小雪" -> R.drawable.weather_14
            "中雪" -> R.drawable.weather_15
            "大雪" -> R.drawable.weather_16
            "暴雪" -> R.drawable.weather_17
            "雾" -> R.drawable.weather_18
            "冻雨" -> R.drawable.weather_19
            "沙尘暴" -> R.drawable.weather_20
            "小到中雨" -> R.drawable.weather_21
            "中到大雨" -> R.drawable.weather_22
            "大到暴雨" -> R.drawable.weather_23
            "暴雨到大暴雨" -> R.drawable.weather_24
            "大暴雨到特大暴雨" -> R.drawable.weather_25
            "小到中雪" -> R.drawable.weather_26
            "中到大雪" -> R.drawable.weather_27
            "大到暴雪" -> R.drawable.weather_28
            "浮沉" -> R.drawable.weather_29
            "扬沙" -> R.drawable.weather_30
            "强沙尘暴" -> R.drawable.weather_31
            "浓雾" -> R.drawable.weather_32
            "强浓雾" -> R.drawable.weather_49
            "霾" -> R.drawable.weather_53
            "中度霾" -> R.drawable.weather_54
            "重度霾" -> R.drawable.weather_55
            "严重霾" -> R.drawable.weather_56
            "大雾" -> R.drawable.weather_57
            "特强浓雾" -> R.drawable.weather_58
            "雨" -> R.drawable.weather_301
            "雪" -> R.drawable.weather_302
            "无" -> R.drawable.weather_99
            else -> R.drawable.weather_99
        }
    }

    /**
     * 获取通知栏使用的天气图标
     */
    fun getWeatherIconLegacy(weather: String): Int {
        // Covers the same conditions as getWeatherIcon but returns the weatherNN drawables without
        // an underscore; 晴 sits near the end, which changes nothing since keys are distinct. Any
        // unlisted text yields weather99.
        return when (weather) {
            "多云" -> R.drawable.weather01
            "阴" -> R.drawable.weather02
            "阵雨" -> R.drawable.weather03
            "雷阵雨" -> R.drawable.weather04
            "雷阵雨伴有冰雹" -> R.drawable.weather05
            "雨夹雪" -> R.drawable.weather06
            "小雨" -> R.drawable.weather07
            "中雨" -> R.drawable.weather08
            "大雨" -> R.drawable.weather09
            "暴雨" -> R.drawable.weather10
            "大暴雨" -> R.drawable.weather11
            "特大暴雨" -> R.drawable.weather12
            "阵雪" -> R.drawable.weather13
            "小雪" -> R.drawable.weather14
            "中雪" -> R.drawable.weather15
            "大雪" -> R.drawable.weather16
            "暴雪" -> R.drawable.weather17
            "雾" -> R.drawable.weather18
            "冻雨" -> R.drawable.weather19
            "沙尘暴" -> R.drawable.weather20
            "小到中雨" -> R.drawable.weather21
            "中到大雨" -> R.drawable.weather22
            "大到暴雨" -> R.drawable.weather23
            "暴雨到大暴雨" -> R.drawable.weather24
            "大暴雨到特大暴雨" -> R.drawable.weather25
            "小到中雪" -> R.drawable.weather26
            "中到大雪" -> R.drawable.weather27
            "大到暴雪" -> R.drawable.weather28
            "浮沉" -> R.drawable.weather29
            "扬沙" -> R.drawable.weather30
            "强沙尘暴" -> R.drawable.weather31
            "浓雾" -> R.drawable.weather32
            "强浓雾" -> R.drawable.weather49
            "霾" -> R.drawable.weather53
            "中度霾" -> R.drawable.weather54
            "重度霾" -> R.drawable.weather55
            "严重霾" -> R.drawable.weather56
            "大雾" -> R.drawable.weather57
            "特强浓雾" -> R.drawable.weather58
            "雨" -> R.drawable.weather301
            "雪" -> R.drawable.weather302
            "晴" -> R.drawable.weather00
            "无" -> R.drawable.weather99
            else -> R.drawable.weather99
        }
    }

    /**
     * 获取空气质量图标
     */
    fun getAirQualityIcon(aqi: String): Int {
        // Accepts both the short level and its 污染 form, e.g. 中度 and 中度污染 both give
        // bg_air_quality_4. Unknown text falls back to bg_air_quality_1, the 优 icon, so an
        // unrecognised level looks like the best grade. NotificationHelper passes the full
        // air_level here before trimming it for the label.
        return when (aqi) {
            "优" -> R.drawable.bg_air_quality_1
            "良" -> R.drawable.bg_air_quality_2
            "轻度", "轻度污染" -> R.drawable.bg_air_quality_3
            "中度", "中度污染" -> R.drawable.bg_air_quality_4
            "重度", "重度污染" -> R.drawable.bg_air_quality_5
            "严重", "严重污染" -> R.drawable.bg_air_quality_6
            else -> R.drawable.bg_air_quality_1
        }
    }
}
