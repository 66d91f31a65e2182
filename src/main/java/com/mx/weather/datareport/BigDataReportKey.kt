/*
 * Names the report streams. Each value is the entry's name in lower case. BigDataReportV2 takes
 * its key as a String, so an entry has to be turned into one before it is reported.
 */
package com.mx.weather.datareport

/**
 * The report streams of [BigDataReportV2].
 */
enum class BigDataReportKey(val value: String) {
    HOMEPAGE_EN("homepage_en"),
    CALENDAR_EN("calendar_en"),
    CALENDAR_PAGE_EN("calendar_page_en"),
    ACTIVITY_PAGE_EN("activity_page_en"),
    ZZ_PAGE_EN("zz_page_en"),
    MYSTERIOUS_BOX_EN("mysterious_box_en"),
    WEATHER_PUSH_EN("weather_push_en"),
    KEEP_ALIVE_EN("keep_alive_en"),
    RED_PACKAGE_NOTIFY_EN("red_package_notify_en"),
    DAILY_QUIZ_EN("daily_quiz_en"),
    FAT_EN("fat_en"),
    FLOAT_RED_EN("float_red_en"),
    JUMP_EN("jump_en"),
    RED_RAIN_EN("red_rain_en"),
    ROUNDABOUT_EN("roundabout_en"),
    TASK_SIGN_EN("task_sign_en"),
    WEATHER_EN("weather_en"),
    LIFT_INDEX_EN("lift_index_en"),
    SECRETARY_EN("secretary_en"),
    GDT_TEXT_AD_EN("gdt_text_ad_en"),
    QIPAO_EN("qipao_en"),
    PANEL_RED_EN("panel_red_en"),
    NEWS_EN("news_en"),
    FLOAT_LAYER_EN("float_layer_en"),
    APP_WIDGET_EN("app_widget_en"),
    JIGUANG_ALIVE_EN("jiguang_alive_en"),
}
