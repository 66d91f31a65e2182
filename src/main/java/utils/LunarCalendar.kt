package utils

import android.icu.util.ChineseCalendar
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
        val dayName = when (lunarDay) {
            10 -> "初十"
            20 -> "二十"
            30 -> "三十"
            else -> DAY_TENS[lunarDay / 10] + DAY_UNITS[lunarDay % 10 - 1]
        }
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
