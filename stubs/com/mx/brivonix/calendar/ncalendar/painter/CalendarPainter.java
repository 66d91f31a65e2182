// Stand-in for NCalendar's CalendarPainter (com.necer.painter, relocated copy): what a day's cell shows.
package com.mx.brivonix.calendar.ncalendar.painter;

import org.joda.time.LocalDate;

public interface CalendarPainter {
    CharSequence cellText(LocalDate date);
}
