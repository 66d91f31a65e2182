// Stand-in for NCalendar's OnCalendarChangedListener (com.necer.listener, relocated copy).
package com.mx.brivonix.calendar.ncalendar.listener;

import com.mx.brivonix.calendar.ncalendar.calendar.BaseCalendar;
import com.mx.brivonix.calendar.ncalendar.enumeration.DateChangeBehavior;
import org.joda.time.LocalDate;

public interface OnCalendarChangedListener {
    void onCalendarChange(BaseCalendar baseCalendar, int year, int month, LocalDate localDate, DateChangeBehavior dateChangeBehavior);
}
