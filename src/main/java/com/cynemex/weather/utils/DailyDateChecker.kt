/*
 * Compares the date stored in shared preferences under the given key with today's date formatted
 * as yyyy-MM-dd; a missing key reads as an empty string, so it counts as not today. This code only
 * reads the value and never writes it.
 */
package com.cynemex.weather.utils

import com.zm.common.Kue
import java.text.SimpleDateFormat
import java.util.Date

object DailyDateChecker {
    fun isNotToday(spString: String): Boolean {
        val sp = Kue.instance.sharedPreferences//获取本地存储
        val lastDate: String = sp.getString(spString, "") ?: ""
        // 格式化当前日期
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val currentDate: String = dateFormat.format(Date())

        // 判断日期是否不同
        return lastDate != currentDate
    }
}
