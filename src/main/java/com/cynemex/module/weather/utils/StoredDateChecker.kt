package com.cynemex.module.weather.utils

import com.zm.common.Kue
import java.text.SimpleDateFormat
import java.util.Date

object StoredDateChecker {
    /** True when the date stored under [spName] is not today's date (yyyy-MM-dd). */
    fun isNotSavedToday(spName: String): Boolean {
        // A missing key reads as empty, so it counts as not saved today.
        return Kue.instance.sharedPreferences.getString(spName, "") ?: "" != SimpleDateFormat("yyyy-MM-dd").format(Date())
    }
}
