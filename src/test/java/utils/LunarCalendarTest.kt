/*
 * Checks LunarCalendar both ways. getLunarInfo returns month name, day name and festival, and
 * lunarToSolar turns a month and day name back into a solar date. Both are checked across two new
 * years and a leap month.
 */
package utils

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LunarCalendarTest {
    @Test
    fun springFestivalsAndALeapMonthBothWays() {
        assertEquals(listOf("正月", "初一", "春节"), LunarCalendar.getLunarInfo(2024, 2, 10).toList())
        assertEquals(listOf("正月", "初一", "春节"), LunarCalendar.getLunarInfo(2025, 1, 29).toList())
        // This twelfth month has 29 days, so the eve falls on 廿九, not 三十.
        assertEquals(listOf("腊月", "廿九", "除夕"), LunarCalendar.getLunarInfo(2025, 1, 28).toList())
        assertArrayEquals(intArrayOf(2024, 2, 10), LunarCalendar.lunarToSolar(2024, "正月", "初一"))
        assertArrayEquals(intArrayOf(2025, 1, 29), LunarCalendar.lunarToSolar(2025, "正月", "初一"))

        // 2023 has a leap second month, 闰二月初一 being 2023-03-22.
        val months = LunarCalendar.getLunarMonths(2023)
        // A year with a leap month lists 13 month names.
        assertEquals(13, months.size)
        // The leap month is listed right after the month it repeats.
        assertEquals(listOf("二月", "闰二月", "三月"), months.subList(1, 4))
        assertEquals("闰二月", LunarCalendar.getLunarInfo(2023, 3, 22)[0])
        assertArrayEquals(intArrayOf(2023, 3, 22), LunarCalendar.lunarToSolar(2023, "闰二月", "初一"))
        // The 2024 twelfth month also ends on its 29th day.
        assertEquals("廿九", LunarCalendar.getLunarDays(2024, "腊月").last())
    }
}
