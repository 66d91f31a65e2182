/*
 * Formats and parses dates through one SimpleDateFormat per thread, kept in a ThreadLocal. Each
 * method re-patterns that shared instance with applyPattern right before it formats or parses. A
 * parse failure becomes 0L, and convertFormat answers that case with the input string unchanged.
 * isStoredDateOld instead compares a yyyy-MM-dd string from the shared preferences reached through
 * Kue.instance with today's date.
 */
package utils

import android.annotation.SuppressLint
import com.zm.common.Kue
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateFormatUtils {
    private val formatHolder = ThreadLocal<SimpleDateFormat>()
    @SuppressLint("SimpleDateFormat")
    private fun getDateFormat(): SimpleDateFormat {
        // The formatter is created lazily on first use in each thread, and later calls on that
        // thread get the same object, whose pattern is whatever the last applyPattern on this
        // thread set.
        var format = formatHolder.get()
        if (format == null)
            formatHolder.set(SimpleDateFormat())
        format = formatHolder.get()
        return format
    }

    fun formatMillis(millis: Long, pattern: String): String {
        getDateFormat().applyPattern(pattern)
        return getDateFormat().format(Date(millis))
    }

    fun convertFormat(dateString: String, oldPattern: String, newPattern: String): String {
        val date = parseToMillis(dateString, oldPattern)
        // A 0L result from parseToMillis is taken as a failed parse, so the original string is
        // passed through rather than reformatted.
        return if (0L != date) {
            formatMillis(date, newPattern)
        } else dateString
    }

    fun formatNow(pattern: String): String {
        getDateFormat().applyPattern(pattern)
        return getDateFormat().format(Date(System.currentTimeMillis()))
    }

    fun getToday(): String {
        return formatNow("yyyy-MM-dd")
    }

    /**
     * 将指定格式的日期字符串转换为毫秒数
     *
     * @param dateString
     * @param pattern
     * @return
     */
    fun parseToMillis(dateString: String, pattern: String): Long {
        getDateFormat().applyPattern(pattern)
        return try {
            val date: Date = getDateFormat().parse(dateString)
            date.time
        } catch (e: ParseException) {
            e.printStackTrace()
            0L
        }
    }

    fun isToday(millis: Long): Boolean {
        try {
            // The millis are round-tripped through yyyy-MM-dd, so cal1 holds midnight of that day,
            // and only its year and day-of-year are compared with now.
            val dateStr1 = formatMillis(millis, "yyyy-MM-dd")
            val cal = Calendar.getInstance()
            cal.time = Date(System.currentTimeMillis())
            val cal1 = Calendar.getInstance()
            cal1.time = getDateFormat().parse(dateStr1)
            val diffYear = cal1[Calendar.YEAR] - cal[Calendar.YEAR]
            val diffCurrentDay = cal1[Calendar.DAY_OF_YEAR] - cal[Calendar.DAY_OF_YEAR]
            return diffYear == 0 && diffCurrentDay == 0
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return false
    }

    fun isStoredDateOld(spName: String): Boolean {
        val createTms: String? = Kue.instance.sharedPreferences.getString(spName, "")
        // This uses a fresh formatter with the default locale instead of the per-thread one, and a
        // missing key reads as "", which never equals today's string and so counts as old.
        val nowTms = SimpleDateFormat("yyyy-MM-dd").format(Date())
        //当前认为不是同天
        return !(createTms ?: "").equals(nowTms)
    }
}
