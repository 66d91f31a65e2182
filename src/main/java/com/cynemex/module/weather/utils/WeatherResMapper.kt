/*
 * Turns Chinese weather condition names, air-quality labels and advice titles into Android
 * resource IDs for icons, colors, animations, backgrounds and string resources. Most methods are
 * stateless exact-match lookups whose else branch supplies a default, so an unknown or empty name
 * still yields a resource. The animation, background-URL, navigation-color and text-color methods
 * share one set of twelve names, while both icon methods cover forty-three. getLockWeatherResId
 * instead builds a drawable name and resolves it at runtime.
 */
package com.cynemex.module.weather.utils

import android.content.Context
import com.cynemex.module.weather.R

/**
 * 天气相关资源映射工具类，统一处理weatherType、textColor、gif、navColor等资源ID的获取。
 */
object WeatherResMapper {
    /**
     * Matching is exact, so aliases such as 晴天 and 阴天, which the animation lookups accept, fall
     * through to weather_99, the same icon used for 无.
     */
    fun getWeatherIcon(weather: String): Int {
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
            "雨" -> R.drawable.weather_301
            "雪" -> R.drawable.weather_302
            "无" -> R.drawable.weather_99
            "霾" -> R.drawable.weather_53
            "中度霾" -> R.drawable.weather_54
            "重度霾" -> R.drawable.weather_55
            "严重霾" -> R.drawable.weather_56
            "大雾" -> R.drawable.weather_57
            "特强浓雾" -> R.drawable.weather_58
            "强浓雾" -> R.drawable.weather_49
            else -> R.drawable.weather_99
        }
    }

    /**
     * Same keys and fallback as getWeatherIcon, but returns the drawables named without the
     * underscore. For example, 小雨 gives weather07 here and weather_07 there, so both tables need
     * the same new branch whenever a condition is added.
     */
    fun getWeatherIconLegacy(weather: String): Int {
        return when (weather) {
            "晴" -> R.drawable.weather00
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
            "雨" -> R.drawable.weather301
            "雪" -> R.drawable.weather302
            "无" -> R.drawable.weather99
            "霾" -> R.drawable.weather53
            "中度霾" -> R.drawable.weather54
            "重度霾" -> R.drawable.weather55
            "严重霾" -> R.drawable.weather56
            "大雾" -> R.drawable.weather57
            "特强浓雾" -> R.drawable.weather58
            "强浓雾" -> R.drawable.weather49
            else -> R.drawable.weather99
        }
    }

    /**
     * Exactly the twelve names that have their own animation in getWeatherGifRes get white text.
     * Every other name, including 中雨 and 暴雨, which do have icons, gets black text.
     */
    fun getWeatherTextColor(weather: String): Int {
        return when (weather) {
            "晴", "晴天", "阴", "阴天", "多云", "小雨", "大雨", "雷阵雨", "冰雹", "雨夹雪", "小雪", "大雪" -> R.color.skin_code_10000_weather_white_text_color
            else -> R.color.skin_code_10000_weather_black_text_color
        }
    }

    /**
     * Collapses the long 污染 forms onto the short labels, so the output is always one of 优, 良, 轻度,
     * 中度, 重度 or 严重; for example, 重度污染 becomes 重度. Unknown or empty input is reported as 优, the
     * best grade.
     */
    fun normalizeAqi(aqi: String): String {
        return when (aqi) {
            "优" -> "优"
            "良" -> "良"
            "轻度", "轻度污染" -> "轻度"
            "中度", "中度污染" -> "中度"
            "重度", "重度污染" -> "重度"
            "严重", "严重污染" -> "严重"
            else -> "优"
        }
    }

    /**
     * Uses the same twelve keys as getWeatherUrlRes and getWeatherNavColor. Each gif number equals
     * the navigation color number, for example 大雨 gives gif2 and navigation_color2, and any other
     * name gives gif0.
     */
    fun getWeatherGifRes(weather: String): Int {
        return when (weather) {
            "晴", "晴天" -> R.drawable.skin_code_weather_gif1
            "多云" -> R.drawable.skin_code_weather_gif4
            "阴", "阴天" -> R.drawable.skin_code_weather_gif5
            "小雨" -> R.drawable.skin_code_weather_gif3
            "大雨" -> R.drawable.skin_code_weather_gif2
            "冰雹" -> R.drawable.skin_code_weather_gif8
            "雷阵雨" -> R.drawable.skin_code_weather_gif10
            "小雪" -> R.drawable.skin_code_weather_gif6
            "大雪" -> R.drawable.skin_code_weather_gif7
            "雨夹雪" -> R.drawable.skin_code_weather_gif9
            else -> R.drawable.skin_code_weather_gif0
        }
    }

    /**
     * Returns a string resource ID, which the caller still has to resolve to text. Indices run one
     * below the gif numbers: 大雨 gives url_1 against gif2, and the fallback is url_10 because url_0
     * belongs to 晴.
     */
    fun getWeatherUrlRes(weather: String): Int {
        return when (weather) {
            "晴", "晴天" -> R.string.skin_bg_weather_string_url_0
            "多云" -> R.string.skin_bg_weather_string_url_3
            "阴", "阴天" -> R.string.skin_bg_weather_string_url_4
            "小雨" -> R.string.skin_bg_weather_string_url_2
            "大雨" -> R.string.skin_bg_weather_string_url_1
            "冰雹" -> R.string.skin_bg_weather_string_url_7
            "雷阵雨" -> R.string.skin_bg_weather_string_url_9
            "小雪" -> R.string.skin_bg_weather_string_url_5
            "大雪" -> R.string.skin_bg_weather_string_url_6
            "雨夹雪" -> R.string.skin_bg_weather_string_url_8
            else -> R.string.skin_bg_weather_string_url_10
        }
    }

    /**
     * The same name should give the same number as in getWeatherGifRes, and the fallback is
     * navigation_color0.
     */
    fun getWeatherNavColor(weather: String): Int {
        return when (weather) {
            "晴", "晴天" -> R.color.skin_code_10000_weather_navigation_color1
            "多云" -> R.color.skin_code_10000_weather_navigation_color4
            "阴", "阴天" -> R.color.skin_code_10000_weather_navigation_color5
            "小雨" -> R.color.skin_code_10000_weather_navigation_color3
            "大雨" -> R.color.skin_code_10000_weather_navigation_color2
            "冰雹" -> R.color.skin_code_10000_weather_navigation_color8
            "雷阵雨" -> R.color.skin_code_10000_weather_navigation_color10
            "小雪" -> R.color.skin_code_10000_weather_navigation_color6
            "大雪" -> R.color.skin_code_10000_weather_navigation_color7
            "雨夹雪" -> R.color.skin_code_10000_weather_navigation_color9
            else -> R.color.skin_code_10000_weather_navigation_color0
        }
    }

    fun isSpecialWeather(weather: String): Boolean {
        return false
    }

    /**
     * Accepts both short and long 污染 forms, so calling normalizeAqi first is optional. Each long
     * form gives the same background as its short form; for example, 中度污染 and 中度 both give
     * bg_air_quality_4.
     */
    fun getAirQualityBackground(aqi: String): Int {
        return when (aqi) {
            "优" -> R.drawable.bg_air_quality_1
            "良" -> R.drawable.bg_air_quality_2
            "轻度" -> R.drawable.bg_air_quality_3
            "中度" -> R.drawable.bg_air_quality_4
            "重度" -> R.drawable.bg_air_quality_5
            "严重" -> R.drawable.bg_air_quality_6
            "中度污染" -> R.drawable.bg_air_quality_4
            "严重污染" -> R.drawable.bg_air_quality_6
            "重度污染" -> R.drawable.bg_air_quality_5
            "轻度污染" -> R.drawable.bg_air_quality_3
            else -> R.drawable.bg_air_quality_1
        }
    }

    /**
     * Keys are full advice titles, and any other title, including an empty one, gets the same
     * clothes icon as 穿衣指数.
     */
    fun getAdviceIcon(name: String): Int {
        return when (name) {
            "洗车指数" -> R.drawable.icon_advice_car
            "穿衣指数" -> R.drawable.icon_advice_clothes
            "血糖波动" -> R.drawable.icon_advice_blood
            "感冒指数" -> R.drawable.icon_advice_cold
            "防晒指数" -> R.drawable.icon_advice_sun
            "减肥指数" -> R.drawable.icon_advice_weight
            "放松一下" -> R.drawable.icon_advice_game
            "污染扩散" -> R.drawable.icon_advice_pollute
            "好看视频" -> R.drawable.icon_advice_video
            "吉祥时辰" -> R.drawable.icon_advice_calendar
            "肺炎新闻" -> R.drawable.icon_advice_epidemic
            else -> R.drawable.icon_advice_clothes
        }
    }

    /**
     * Appends the given text to the lockweather prefix and looks the result up by name at runtime.
     * Resources.getIdentifier returns 0 when no drawable has that name, so callers must check for
     * 0 before using the ID.
     */
    fun getLockWeatherResId(context: Context, weather: String): Int {
        // The package name scopes the lookup, so only drawables in this application's own
        // resources can be found.
        val packageName = context.applicationInfo.packageName
        return context.resources.getIdentifier("lockweather$weather", "drawable", packageName)
    }
}
