// Stand-in for NCalendar's CalendarState (com.necer.enumeration, relocated copy): the whole month, or
// folded to the picked date's week.
package com.mx.brivonix.calendar.ncalendar.enumeration;

public enum CalendarState {
    MONTH, WEEK
}
