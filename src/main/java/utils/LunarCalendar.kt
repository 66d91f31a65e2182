package utils

import android.icu.util.ChineseCalendar
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * 农历与二十四节气
 */
object LunarCalendar {

    private val MONTHS = arrayOf("正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月")
    private val DAY_TENS = arrayOf("初", "十", "廿", "三")
    private val DAY_UNITS = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十")

    private val TERMS = arrayOf(
        "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至",
        "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"
    )

    /** 节气日的 C 值（寿星公式），两个节气一个公历月，20 世纪与 21 世纪 */
    private val TERM_C_20 = doubleArrayOf(
        6.11, 20.84, 4.6295, 19.4599, 6.3826, 21.4155, 5.59, 20.888, 6.318, 21.86, 6.5, 22.2,
        7.928, 23.65, 8.35, 23.95, 8.44, 23.822, 9.098, 24.218, 8.218, 23.08, 7.9, 22.6
    )
    private val TERM_C_21 = doubleArrayOf(
        5.4055, 20.12, 3.87, 18.73, 5.63, 20.646, 4.81, 20.1, 5.52, 21.04, 5.678, 21.37,
        7.108, 22.83, 7.5, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438, 22.36, 7.18, 21.94
    )

    /**
     * @param month 1-12
     * @return [农历月, 农历日, 农历节日]，如 ["正月", "初一", "春节"]
     */
    fun getLunarInfo(year: Int, month: Int, day: Int): Array<String> {
        val china = TimeZone.getTimeZone("Asia/Shanghai")
        val solar = GregorianCalendar(china).apply {
            clear()
            set(year, month - 1, day, 12, 0)
        }
        val lunar = ChineseCalendar(android.icu.util.TimeZone.getTimeZone("Asia/Shanghai"))
        lunar.timeInMillis = solar.timeInMillis
        val lunarMonth = lunar[ChineseCalendar.MONTH] + 1
        val lunarDay = lunar[ChineseCalendar.DAY_OF_MONTH]
        val leap = lunar[ChineseCalendar.IS_LEAP_MONTH] == 1
        val monthName = (if (leap) "闰" else "") + MONTHS[lunarMonth - 1]
        val dayName = dayName(lunarDay)
        val lastDayOfYear = !leap && lunarMonth == 12 &&
            lunarDay == lunar.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)
        val holiday = if (leap) "" else when {
            lastDayOfYear -> "除夕"
            lunarMonth == 1 && lunarDay == 1 -> "春节"
            lunarMonth == 1 && lunarDay == 15 -> "元宵节"
            lunarMonth == 2 && lunarDay == 2 -> "龙抬头"
            lunarMonth == 5 && lunarDay == 5 -> "端午节"
            lunarMonth == 7 && lunarDay == 7 -> "七夕"
            lunarMonth == 7 && lunarDay == 15 -> "中元节"
            lunarMonth == 8 && lunarDay == 15 -> "中秋节"
            lunarMonth == 9 && lunarDay == 9 -> "重阳节"
            lunarMonth == 12 && lunarDay == 8 -> "腊八节"
            lunarMonth == 12 && lunarDay == 23 -> "小年"
            else -> ""
        }
        return arrayOf(monthName, dayName, holiday)
    }

    /** @return 农历 [year] 年的月名，闰月排在同名月之后，如 [..., "四月", "闰四月", "五月", ...] */
    fun getLunarMonths(year: Int): ArrayList<String> {
        val lunar = lunarDate(year, 0, false, 1)
        val months = ArrayList<String>()
        while (lunar[ChineseCalendar.EXTENDED_YEAR] == year + YEAR_OFFSET) {
            months.add((if (lunar[ChineseCalendar.IS_LEAP_MONTH] == 1) "闰" else "") + MONTHS[lunar[ChineseCalendar.MONTH]])
            lunar.add(ChineseCalendar.MONTH, 1)
        }
        return months
    }

    /** @return 农历 [year] 年 [month]（如 "闰四月"）的日名："初一" … "廿九"/"三十" */
    fun getLunarDays(year: Int, month: String): ArrayList<String> {
        val lunar = lunarDate(year, month, 1)
        return (1..lunar.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)).mapTo(ArrayList()) { dayName(it) }
    }

    /** @return 日名（"初一" … "三十"）对应的日数 1..30，不认识时为 0 */
    fun getLunarDayNumber(day: String): Int = (1..30).firstOrNull { dayName(it) == day } ?: 0

    /** @return 农历 [year] 年 [month] 月 [day]（如 2024, "正月", "初一"）的公历 [年, 月(1-12), 日] */
    fun lunarToSolar(year: Int, month: String, day: String): IntArray {
        val solar = GregorianCalendar(TimeZone.getTimeZone("Asia/Shanghai"))
        solar.timeInMillis = lunarDate(year, month, getLunarDayNumber(day)).timeInMillis
        return intArrayOf(solar[Calendar.YEAR], solar[Calendar.MONTH] + 1, solar[Calendar.DAY_OF_MONTH])
    }

    /** ICU 的农历纪年：公历 2024 年开始的农历年是 4661 */
    private const val YEAR_OFFSET = 2637

    private fun lunarDate(year: Int, month: String, day: Int): ChineseCalendar {
        val leap = month.startsWith("闰")
        return lunarDate(year, MONTHS.indexOf(month.removePrefix("闰")), leap, day)
    }

    private fun lunarDate(year: Int, month0: Int, leap: Boolean, day: Int): ChineseCalendar {
        val lunar = ChineseCalendar(android.icu.util.TimeZone.getTimeZone("Asia/Shanghai"))
        lunar.clear()
        lunar.set(ChineseCalendar.EXTENDED_YEAR, year + YEAR_OFFSET)
        lunar.set(ChineseCalendar.MONTH, month0)
        lunar.set(ChineseCalendar.IS_LEAP_MONTH, if (leap) 1 else 0)
        lunar.set(ChineseCalendar.DAY_OF_MONTH, day)
        lunar.set(ChineseCalendar.HOUR_OF_DAY, 12)
        return lunar
    }

    private fun dayName(day: Int): String = when (day) {
        10 -> "初十"
        20 -> "二十"
        30 -> "三十"
        else -> DAY_TENS[day / 10] + DAY_UNITS[day % 10 - 1]
    }

    /**
     * @param month 0-11
     * @return 当天的节气名，不是节气日时为空串
     */
    fun getSolarTerm(year: Int, month: Int, day: Int): String {
        if (year !in 1901..2100 || month !in 0..11) return ""
        val y = if (year <= 2000) year - 1900 else year - 2000
        val c = if (year <= 2000) TERM_C_20 else TERM_C_21
        for (index in month * 2..month * 2 + 1) {
            // 小寒、大寒、立春、雨水按上一年计闰
            val leaps = if (index < 4) (y - 1) / 4 else y / 4
            val termDay = (y * 0.2422 + c[index]).toInt() - leaps
            if (termDay == day) return TERMS[index]
        }
        return ""
    }
}
