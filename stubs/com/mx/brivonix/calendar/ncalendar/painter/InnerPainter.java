// Stand-in for NCalendar's InnerPainter (com.necer.painter, relocated copy): a cell shows the day, 休 on
// a day off and 班 on a make-up work day (dates as yyyy-MM-dd), and below it the lunar festival, the
// solar term, the lunar month on its first day, or else the lunar day.
package com.mx.brivonix.calendar.ncalendar.painter;

import com.mx.brivonix.calendar.ncalendar.calendar.BaseCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.joda.time.LocalDate;
import utils.LunarCalendar;

public class InnerPainter implements CalendarPainter {
    private final BaseCalendar calendar;
    private final Set<String> restDays = new HashSet<>();
    private final Set<String> workDays = new HashSet<>();

    public InnerPainter(BaseCalendar calendar) {
        this.calendar = calendar;
    }

    public void setHolidays(List<String> holidayList, List<String> workdayList) {
        restDays.clear();
        restDays.addAll(holidayList);
        workDays.clear();
        workDays.addAll(workdayList);
        calendar.notifyCalendar();
    }

    @Override
    public CharSequence cellText(LocalDate date) {
        String key = date.toString("yyyy-MM-dd");
        String mark = restDays.contains(key) ? " 休" : workDays.contains(key) ? " 班" : "";
        String[] lunar = LunarCalendar.INSTANCE.getLunarInfo(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth());
        String term = LunarCalendar.INSTANCE.getSolarTerm(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        String below = !lunar[2].isEmpty() ? lunar[2] : !term.isEmpty() ? term : "初一".equals(lunar[1]) ? lunar[0] : lunar[1];
        return date.getDayOfMonth() + mark + "\n" + below;
    }
}
