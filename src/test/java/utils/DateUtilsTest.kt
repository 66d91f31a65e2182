package utils

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateUtilsTest {

    @Test
    fun dayCellCarriesLunarDateFestivalTermAndWeekday() {
        // 2024-02-10 is the lunar new year, a Saturday
        val newYear = DateUtils.getDateBean(2024, 2, 10)
        assertArrayEquals(arrayOf("正月", "初一"), newYear.lunar)
        assertEquals("春节", newYear.lunarHoliday)
        assertEquals("六", newYear.week)
        // the eve is the last day of the twelfth month, whether it has 29 or 30 days
        assertEquals("除夕", DateUtils.getDateBean(2024, 2, 9).lunarHoliday)
        assertArrayEquals(arrayOf("腊月", "三十"), DateUtils.getDateBean(2024, 2, 9).lunar)
        // a leap month keeps its own name and has no festival
        assertArrayEquals(arrayOf("闰六月", "初一"), DateUtils.getDateBean(2025, 7, 25).lunar)

        assertEquals("立春", DateUtils.getDateBean(2024, 2, 4).term)
        assertEquals("冬至", DateUtils.getDateBean(2024, 12, 21).term)
        assertEquals("", DateUtils.getDateBean(2024, 12, 20).term)
        assertEquals("国庆节", DateUtils.getDateBean(2024, 10, 1).solarHoliday)
    }

    @Test
    fun leadingCellsOfAMonthCarryTheirOwnFestival() {
        // January 2022 opens on the last days of December 2021, the day after 圣诞节 among them
        val leading = DateUtils.getMonthDays(2022, 1, null).filterNotNull().filter { it.type == 0 }
        assertEquals(true, leading.any { it.solar[2] == 26 })
        assertEquals(leading.map { CalendarHelper.getFestivalName(it.solar[0], it.solar[1], it.solar[2]) },
            leading.map { it.solarHoliday })
    }

    @Test
    fun festivalsComputedFromWeekdaysAndTerms() {
        // a fixed-date name wins over the computed one: 2024-05-12 is 护士节
        assertEquals("护士节", CalendarHelper.getFestivalName(2024, 5, 12))
        assertEquals("母亲节", CalendarHelper.getFestivalName(2025, 5, 11))
        assertEquals("父亲节", CalendarHelper.getFestivalName(2025, 6, 15))
        assertEquals("清明节", CalendarHelper.getFestivalName(2024, 4, 4))
        assertEquals("", CalendarHelper.getFestivalName(2024, 4, 5))
    }

    @Test
    fun monthListsFollowTheCalendar() {
        assertEquals(29, CalendarHelper.getDayList(2024, 2).size)
        assertEquals(28, CalendarHelper.getDayList(2023, 2).size)
        assertEquals(0, CalendarHelper.getDayList(2023, 13).size)
        assertEquals("2021-03", DateUtils.formatYearMonth(2021, 3))
    }
}
