/*
 * Calendar arithmetic and formatting helpers for a month-grid calendar, exposed through the
 * DateHelper companion. The main path is getMonthDays. It counts the previous month's leading
 * cells, appends every day of the month, then pads with next-month days up to 7 times
 * getWeeksInMonth cells. Each cell is built by createDateBean, which fills the solar, lunar, term,
 * holiday and weekday fields from LunarCalendar, CalendarHelper and getWeekInfo. Months are mostly
 * taken 1-based and reduced by one where Calendar, getSolarTerm or getFirstWeekdayIndex are
 * called. The helpers keep no state and read the current time in the default time zone.
 */
package utils

import android.text.TextUtils
import data.DateBean
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class DateUtils {
    companion object DateHelper {
        /**
         * 根据年月日创建月日格子的DateBean
         *
         * @param year
         * @param month
         * @param day
         * @param type 0为上月，1为本月，2为下月
         * @return
         */
        private fun createDateBean(
            year: Int,
            month: Int,
            day: Int,
            type: Int,
            lunar: Map<String?, String?>?
        ): DateBean {
            val date = DateBean()
            date.solar = intArrayOf(year, month, day)
            // With no map, the lunar day and lunar holiday are computed. A supplied map is keyed
            // as year.month.day without zero padding (month 3, day 7 gives "year.3.7"), and its
            // value fills only the middle slot of a three-element array. If the map lacks the key,
            // all three slots are empty, and in both map cases lunarHoliday is not set here.
            if (lunar == null) {
                val lunarDays = LunarCalendar.getLunarInfo(year, month, day)
                date.lunar = arrayOf(lunarDays[0], lunarDays[1])
                date.lunarHoliday = lunarDays[2]
            } else if (lunar.containsKey("$year.$month.$day")) {
                val lunarDay = "$year.$month.$day"
                val lunarHoliday =
                    arrayOf("", lunar[lunarDay] ?: "", "")
                date.lunar = lunarHoliday
            } else {
                date.lunar = arrayOf("", "", "")
            }
            date.type = type
            // 获得二十四节气
            date.term = LunarCalendar.getSolarTerm(year, month - 1, day)
            // 获得阳历节假日
            date.solarHoliday = CalendarHelper.getFestivalName(year, month, day)
            // Index 1 of getWeekInfo is the one-character weekday; the week-of-year in index 0 is
            // not used.
            date.week = getWeekInfo(year, month, day)[1]
            return date
        }

        /**
         * @param date 形如yyyy.MM.dd或yyyy.MM
         * @return 对应的毫秒数，数组长度不足2时返回0
         */
        fun toMillis(date: IntArray): Long {
            // date[1] goes to Calendar.set unchanged, so it is read as Calendar's 0-based month. A
            // two-element array means day 1, and the time of day is kept from now.
            if (date.size < 2) return 0
            val day = if (date.size <= 2) 1 else date[2]
            val calendar = Calendar.getInstance()
            calendar[date[0], date[1]] = day
            return calendar.timeInMillis
        }

        fun getCalendar(indexGap: Int): Calendar {
            val calendar = Calendar.getInstance()
            // Calendar is lenient by default, so stepping past either end of the year rolls over;
            // for example, indexGap -1 on the first day of a year gives the last day of the
            // previous year.
            calendar[Calendar.DAY_OF_YEAR] = calendar[Calendar.DAY_OF_YEAR] + indexGap
            return calendar
        }

        fun getCurrentDateFields(): IntArray {
            val calendar = Calendar.getInstance()
            return intArrayOf(
                calendar[Calendar.YEAR],  // 2016
                calendar[Calendar.MONTH] + 1, // 1-12
                calendar[Calendar.DATE], // 1-31
                calendar[Calendar.DAY_OF_WEEK],  // 1-7
                calendar[Calendar.HOUR_OF_DAY],  // 0-23
                calendar[Calendar.MINUTE]
            )
        }


        fun getDateBean(year: Int, month: Int, day: Int): DateBean {
            return createDateBean(year, month, day, 1, null)
        }

        fun formatYearMonth(year: Int, month: Int): String {
            // Only the month is zero-padded: month 3 gives "03", and month 11 stays "11".
            return year.toString() + "-" + if (month < 10) "0$month" else month
        }

        fun formatDate(year: Int, month: Int, day: Int): String {
            val strMonth = if (month < 10) "0$month" else month
            val strDay = if (day < 10) "0$day" else day
            return "$year-$strMonth-$strDay"
        }

        fun formatDateTime(
            year: Int,
            month: Int,
            day: Int,
            hour: Int,
            minutes: Int,
            second: Int = 0
        ): String {
            return "$year-${
            if (month < 10) "0$month" else month
            }-${
            if (day < 10) "0$day" else day
            } ${
            if (hour < 10) "0$hour" else hour
            }:${
            if (minutes < 10) "0$minutes" else minutes
            }:${
            if (second < 10) "0$second" else second
            }"
        }

        fun formatCompactDate(year: Int, month: Int, day: Int): String {
            val strMonth = if (month < 10) "0$month" else month
            val strDay = if (day < 10) "0$day" else day
            // This builds yyyyMMdd; for example, month 3 and day 7 append "0307" to the year.
            return year.toString() + strMonth.toString() + strDay
        }

        fun formatOffsetDate(indexGap: Int, format: String?): String? {
            // indexGap counts days from today, resolved leniently through getCalendar, and the
            // pattern is applied with the default locale.
            val date = getCalendar(indexGap).time
            val sdf = SimpleDateFormat(format)
            return sdf.format(date)
        }

        fun formatTime(hour: Int, minutes: Int, second: Int = 0): String {
            return "${
            if (hour < 10) "0$hour" else hour
            }:${
            if (minutes < 10) "0$minutes" else minutes
            }:${
            if (second < 10) "0$second" else second
            }"
        }

        fun formatHourMinuteOffset(gap: Int): String {
            val calendar = Calendar.getInstance()
            // The lenient rollover applies here too: gap 3 at 22:xx gives 01:xx, with the date
            // change not shown in the result.
            calendar[Calendar.HOUR_OF_DAY] = calendar[Calendar.HOUR_OF_DAY] + gap
            val hour = calendar[Calendar.HOUR_OF_DAY]
            val mi = calendar[Calendar.MINUTE]
            return "${
            if (hour < 10) "0$hour" else hour
            }:${
            if (mi < 10) "0$mi" else mi
            }"
        }

        fun getMonthDays(
            year: Int,
            month: Int,
            lunar: Map<String?, String?>?
        ): List<DateBean?> {
            val days = ArrayList<DateBean?>()
            // 1. 上个月
            // 上月需要显示在本月日历中的天数
            val preMonthRelativeDays = CalendarHelper.getFirstWeekdayIndex(year, month - 1)
            // January wraps to December of the previous year.
            val premonth = if (month == 1) {
                12
            } else {
                month - 1
            }
            val preYear = if (month == 1) {
                year - 1
            } else {
                year
            }
            // 上月在上月日历中的天数
            val preDaysInPreMonth = CalendarHelper.getDaysInMonth(preYear, premonth)
            // 2. 本月
            val currentMonthDays = CalendarHelper.getDaysInMonth(year, month)
            // 下月的年月
            val nextMonth = if (month == 12) 1 else month + 1
            val nextYear = if (month == 12) year + 1 else year
            // 上月显示
            for (i in 0 until preMonthRelativeDays) {
                days.add(
                    createDateBean(
                        preYear,
                        premonth,
                        preDaysInPreMonth - preMonthRelativeDays + 1 + i,
                        0,
                        lunar
                    )
                )
            }
            // 本月份
            var i = 0
            while (i < currentMonthDays) {
                // Pre-incrementing makes the days run from 1 to currentMonthDays, with i ending at
                // currentMonthDays.
                val date = createDateBean(year, month, ++i, 1, lunar)
                days.add(date)
            }

            // 下月显示
            val nextMonthDisplayDays = 7 * getWeeksInMonth(year, month) - currentMonthDays - preMonthRelativeDays
            i = 0
            while (i < nextMonthDisplayDays) {
                val date = createDateBean(nextYear, nextMonth, ++i, 2, lunar)
                days.add(date)
            }
            return days
        }

        /**
         * 计算某年某月在日历中显示的周数
         *
         * @return 1-6
         */
        fun getWeeksInMonth(year: Int, month: Int): Int {
            // maxDays is the number of occupied cells, and weeks2 is its ceiling division by 7.
            // Because a month has at least 28 days, a 4-week result arises only when a 28-day
            // month has no leading cells. That case is raised to 5, so getMonthDays then adds 7
            // next-month cells.
            val maxDays = CalendarHelper.getFirstWeekdayIndex(year, month - 1) + CalendarHelper.getDaysInMonth(year, month)
            val weeks = maxDays % 7
            val weeks2 = (maxDays - weeks) / 7 + if (weeks == 0) 0 else 1
            return if (weeks2 == 4) {
                5
            } else {
                weeks2
            }
        }

        fun getDateFields(year: Int, month: Int, day: Int): IntArray {
            val calendar = Calendar.getInstance()
            // Out-of-range values are normalised leniently, so the returned fields may differ from
            // the arguments; for example, month 1, day 32 comes back as month 2, day 1.
            calendar[year, month - 1] = day
            return intArrayOf(
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH] + 1,
                calendar[Calendar.DATE],
                calendar[Calendar.DAY_OF_WEEK]
            )
        }

        /**
         * 转换为毫秒数
         *
         * @param month 1-12
         * @param day   1-28/30/31
         * @return
         */
        fun toMillisWithTime(
            year: Int,
            month: Int,
            day: Int,
            hour: Int,
            minute: Int,
            second: Int
        ): Long {
            val calendar = Calendar.getInstance()
            // Calendar.set leaves MILLISECOND untouched, so the result keeps the current time's
            // milliseconds.
            calendar[year, month - 1, day, hour, minute] = second
            return calendar.timeInMillis
        }

        /**
         * 获取当前时间的汉字星期
         *
         * @return
         */
        fun getChineseWeekday(): String {
            val calendar = Calendar.getInstance()
            return when (calendar[Calendar.DAY_OF_WEEK]) {
                Calendar.SUNDAY -> "周日"
                Calendar.MONDAY -> "周一"
                Calendar.TUESDAY -> "周二"
                Calendar.WEDNESDAY -> "周三"
                Calendar.THURSDAY -> "周四"
                Calendar.FRIDAY -> "周五"
                Calendar.SATURDAY -> "周六"
                else -> ""
            }
        }

        /**
         * 获取周周几信息
         *
         * @return
         */
        fun getWeekInfo(year: Int, month: Int, day: Int): Array<String> {
            val calendar = Calendar.getInstance()
            // The time of day comes from now, and WEEK_OF_YEAR follows the default locale's first
            // weekday and minimal-days rules, so index 0 can differ between locales.
            calendar[year, month - 1] = day
            val dayOfWeek = calendar[Calendar.DAY_OF_WEEK]
            val weekOfYear = calendar[Calendar.WEEK_OF_YEAR]
            var result = ""
            result = when (dayOfWeek) {
                Calendar.SUNDAY -> "日"
                Calendar.MONDAY -> "一"
                Calendar.TUESDAY -> "二"
                Calendar.WEDNESDAY -> "三"
                Calendar.THURSDAY -> "四"
                Calendar.FRIDAY -> "五"
                Calendar.SATURDAY -> "六"
                else -> ""
            }
            return arrayOf(weekOfYear.toString(), result)
        }

        /**
         * 获取周周几信息
         *
         * @return String
         */
        fun getTodayWeekday(): String {
            val calendar = Calendar.getInstance()
            val dayOfWeek = calendar[Calendar.DAY_OF_WEEK]
            return when (dayOfWeek) {
                Calendar.SUNDAY -> "日"
                Calendar.MONDAY -> "一"
                Calendar.TUESDAY -> "二"
                Calendar.WEDNESDAY -> "三"
                Calendar.THURSDAY -> "四"
                Calendar.FRIDAY -> "五"
                Calendar.SATURDAY -> "六"
                else -> ""
            }
        }

        /**
         * @param year  2018
         * @param month 1-12
         * @param day   1-31
         * @return 是否为今天
         */
        fun isToday(year: Int, month: Int, day: Int): Boolean {
            val cld = Calendar.getInstance()
            // Both sides are normalised by Calendar before comparing, so overflowing input still
            // matches; for example, day 0 of a month counts as the last day of the previous month.
            cld[year, month - 1] = day
            val clickYear = cld[Calendar.YEAR]
            val clickMonth = cld[Calendar.MONTH] + 1
            val clickDay = cld[Calendar.DATE]
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            val systemYear = calendar[Calendar.YEAR]
            val systemMonth = calendar[Calendar.MONTH] + 1
            val systemDay = calendar[Calendar.DATE]
            return clickYear == systemYear && clickMonth == systemMonth && clickDay == systemDay
        }

        /**
         * @param position   position
         * @param startY     startY
         * @param startM     startM
         * @return 根据position计算具体月份时间
         */
        fun getYearMonthAt(position: Int, startY: Int, startM: Int): IntArray {
            // This maps a pager position to a year and a 1-based month counted from startY/startM.
            // With start month 5 and position 9, month is 14, which is over 12, so it becomes
            // month 2 of the next year.
            var year = position / 12 + startY
            var month = position % 12 + startM
            if (month > 12) {
                month %= 12
                year += 1
            }
            return intArrayOf(year, month)
        }

        /**
         * 将形如yyyy.MM.dd的字符串转换为int数组
         *
         * @param str
         * @return
         */
        fun parseDottedInts(str: String): IntArray? {
            if (!TextUtils.isEmpty(str)) {
                // The string is split on literal dots, and trailing empty parts are dropped, so
                // "year.5.7." gives three numbers. A non-numeric part makes toInt throw
                // NumberFormatException.
                val split = str.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                val dates = IntArray(split.size)
                for (i in split.indices) {
                    dates[i] = split[i].toInt()
                }
                return dates
            }
            return null
        }

        /**
         * 判断一个月距离开始月份是多少月
         *
         * @return
         */
        fun monthsBetween(
            year: Int,
            month: Int,
            startY: Int,
            startM: Int
        ): Int {
            // This is the inverse of getYearMonthAt: start month 5 and month 2 of the following
            // year give 12 + 2 - 5 = 9.
            return (year - startY) * 12 + month - startM
        }
    }
}
