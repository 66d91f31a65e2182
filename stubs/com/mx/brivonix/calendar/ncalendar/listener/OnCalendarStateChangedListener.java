// Stand-in for NCalendar's OnCalendarStateChangedListener (com.necer.listener, relocated copy).
package com.mx.brivonix.calendar.ncalendar.listener;

import com.mx.brivonix.calendar.ncalendar.enumeration.CalendarState;

public interface OnCalendarStateChangedListener {
    void onCalendarStateChange(CalendarState calendarState);
}
