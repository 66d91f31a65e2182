// Stand-in for NCalendar's LunarUtil (com.necer.utils, relocated copy): the lunar date of a solar one,
// converted by the app's own utils.LunarCalendar.
package com.mx.brivonix.calendar.ncalendar.utils;

import com.mx.brivonix.calendar.ncalendar.entity.Lunar;
import utils.LunarCalendar;

public final class LunarUtils {
    private LunarUtils() {
    }

    /** @param month 1-12 */
    public static Lunar getLunar(int year, int month, int day) {
        String[] info = LunarCalendar.INSTANCE.getLunarInfo(year, month, day);
        return new Lunar(info[0], info[1]);
    }
}
