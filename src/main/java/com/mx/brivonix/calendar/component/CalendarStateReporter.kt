/*
 * Reports the calendar's switch to week view: each change to CalendarState.WEEK sends one
 * EventTracker event and one BigDataReportV2 event, and every other state, including null, is
 * ignored. CalendarFragment attaches it as the calendar's state listener.
 */
package com.mx.brivonix.calendar.component

import com.mx.brivonix.calendar.ncalendar.enumeration.CalendarState
import com.mx.brivonix.calendar.ncalendar.listener.OnCalendarStateChangedListener
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2

import helpers.EventTracker

object CalendarStateReporter : OnCalendarStateChangedListener {

    override fun onCalendarStateChange(state: CalendarState?) {
        when (state) {
            CalendarState.WEEK -> {
                EventTracker.track(
                    "user_action", listOf("null", "tc_calendar_bottom_show", "null", "null")
                )
                BigDataReportV2.report(BigDataReportKey.CALENDAR_EN.value, "db_s")
            }
            else -> {
            }
        }
    }

}
