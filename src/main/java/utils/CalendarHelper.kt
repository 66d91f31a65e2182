/*
 * Builds string lists for date and time pickers, counts the days in a month, and names holidays.
 * getDayList relies on getDaysInMonth. getFestivalName first looks the date up in a fixed
 * month-and-day table, then checks Qingming in April through getSolarTermName and the May and June
 * Sundays through getNthWeekday, which uses getFirstWeekdayIndex. Months are 1-12, except in
 * getFirstWeekdayIndex, which takes Calendar's 0-11 months.
 */
package utils

import android.text.TextUtils
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.pow

class CalendarHelper {
    companion object{
        /**
         * 获取某个指定月份的日列表
         * @param year
         * @param month 1-12
         */
        fun getDayList(year: Int, month: Int): ArrayList<String> {
            val dayList: ArrayList<String> = ArrayList()
            // For a month outside 1-12, getDaysInMonth returns -1, so the range 1..-1 is empty and
            // the list is empty; February 2024 yields "1" to "29".
            val num = getDaysInMonth(year, month)
            for (j in 1..num) {
                dayList.add(j.toString() + "")
            }
            return dayList
        }


        /**
         * 获取指定范围的月份列表
         * @param fromMonth
         * @param toMonth
         */
        fun getMonthList(fromMonth: Int, toMonth: Int): ArrayList<String> {
            val monthList: ArrayList<String> = ArrayList()
            // Both bounds are inclusive and values are not padded; fromMonth greater than toMonth
            // gives an empty list.
            for (i in fromMonth..toMonth) {
                monthList.add(i.toString() + "")
            }
            return monthList
        }


        fun getHourList(): ArrayList<String> {
            val hoursList: ArrayList<String> = ArrayList()
            // Single digits get a leading zero, so every label has two characters ("00" to "23");
            // the minute list does the same up to "59".
            for (i in 0..23) {
                if (i < 10) {
                    val s = "0$i"
                    hoursList.add(s)
                } else {
                    hoursList.add("$i")
                }
            }
            return hoursList
        }

        fun getMinuteList(): ArrayList<String> {
            val minuteList: ArrayList<String> = ArrayList()
            for (i in 0..59) {
                if (i < 10) {
                    val s = "0$i"
                    minuteList.add(s)
                } else {
                    minuteList.add("$i")
                }
            }
            return minuteList
        }

        fun getDaysInMonth(year: Int, month: Int): Int {
            when (month) {
                1, 3, 5, 7, 8, 10, 12 -> return 31
                2 -> {
                    // Gregorian leap rule: 2000 and 2024 give 29, 1900 gives 28.
                    return if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                        29
                    } else {
                        28
                    }
                }
                4, 6, 9, 11 -> return 30
            }
            return -1
        }

        fun getYearList(fromYear: Int, toYear: Int): ArrayList<String> {
            val years: ArrayList<String> = ArrayList()
            for (i in fromYear..toYear) {
                years.add("$i")
            }
            return years
        }

        fun getWeekLabels(year: Int, month: Int, day: Int): ArrayList<String> {
            // The label replaced is "周" plus element 1 of DateUtils.getWeekInfo for the given
            // date; if that matches none of the seven labels, the list comes back unchanged.
            val curweek = "周" + DateUtils.getWeekInfo(year, month, day)[1]
            val mList: ArrayList<String> = ArrayList()
            mList.add("周日")
            mList.add("周一")
            mList.add("周二")
            mList.add("周三")
            mList.add("周四")
            mList.add("周五")
            mList.add("周六")
            for (i in 0 until mList.size) {
                if (mList[i] == curweek) {
                    mList[i] = "今天"
                    break
                }
            }
            return mList
        }

        /**
         * 获取某个月的第一天是星期几
         */
        fun getFirstWeekdayIndex(year: Int, month: Int): Int {
            val c: Calendar = Calendar.getInstance()
            // This calls Calendar.set(year, month, 1), so month is 0-based here; the result maps
            // SUNDAY=1..SATURDAY=7 to 0..6.
            c[year, month] = 1
            return c[Calendar.DAY_OF_WEEK] - 1
        }

        /**
         * 获取某个月第 (weekOffset + 1) 个星期日是几号
         */
        private fun getNthWeekday(year: Int, month: Int, weekOffset: Int): Int {
            val firstWeekdayIndex = getFirstWeekdayIndex(year, month - 1)
            val weekDay =
                7 - (if (firstWeekdayIndex == 0) 7 else firstWeekdayIndex) + 1 + weekOffset * 7
            return weekDay
        }

        fun getSolarTermName(year: Int, day: Int): String {
            if (day in 4..6) {
                if (year <= 1999) {
                    val qingMingDate = (5.59 + 0.2422 * (year - 1900) - (year - 1900) / 4).toInt()
                    if (qingMingDate == day) {
                        return "清明节"
                    }
                } else {
                    // (year - 2000) / 4 is integer division. For 2024: 4.81 + 0.2422 * 24 =
                    // 10.6228, minus 6 gives 4.6228, truncated to 4.
                    val qingMingDate = (4.81 + 0.2422 * (year - 2000) - (year - 2000) / 4).toInt()
                    if (qingMingDate == day) {
                        return "清明节"
                    }
                }
            }
            return ""
        }

        fun getFestivalName(year: Int, month: Int, day: Int): String {
            // Joins the month and day digits: the month is multiplied by 10 for a one-digit day or
            // 100 for a two-digit day, so 3/8 gives 38 and 12/25 gives 1225.
            val x = month * 10.0.pow((if (day >= 10) 2 else 1).toDouble()) + day
            val s = when (x.toInt()) {
                11 -> "元旦"
                38 -> "妇女节"
                41 -> "愚人节"
                51 -> "劳动节"
                54 -> "青年节"
                61 -> "儿童节"
                71 -> "建党节"
                81 -> "建军节"
                101 -> "国庆节"
                214 -> "情人节"
                312 -> "植树节"
                512 -> "护士节"
                910 -> "教师节"
                1111 -> "光棍节"
                1224 -> "平安夜"
                1225 -> "圣诞节"
                else -> ""
            }
            if (!TextUtils.isEmpty(s)) {
                return s
            }
            // Fixed dates win. Otherwise April checks Qingming, May the second Sunday (offset 1)
            // and June the third (offset 2); other months return "".
            var festivalName = ""
            if (month == 4) {
                festivalName = getSolarTermName(year, day)
            } else if (month == 5) {
                val monthFestivalDay = 1
                if (day == getNthWeekday(year, month, monthFestivalDay)) {
                    festivalName = "母亲节"
                }
            } else if (month == 6) {
                val monthFestivalDay = 2
                if (day == getNthWeekday(year, month, monthFestivalDay)) {
                    festivalName = "父亲节"
                }
            }
            return festivalName
        }
    }

}
