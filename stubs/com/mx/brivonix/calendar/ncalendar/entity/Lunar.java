// Stand-in for NCalendar's Lunar (com.necer.entity, relocated copy): a lunar date's month and day names.
package com.mx.brivonix.calendar.ncalendar.entity;

public class Lunar {
    public final String lunarMonthStr;
    public final String lunarDayStr;

    public Lunar(String lunarMonthStr, String lunarDayStr) {
        this.lunarMonthStr = lunarMonthStr;
        this.lunarDayStr = lunarDayStr;
    }
}
