// Stand-in for NCalendar's EmuiCalendar (com.necer.calendar, relocated copy; Maven Central doesn't
// serve it): the month calendar of the calendar tab, as BaseCalendar draws it.
package com.mx.brivonix.calendar.ncalendar.calendar;

import android.content.Context;
import android.util.AttributeSet;

public class EmuiCalendar extends BaseCalendar {
    public EmuiCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
