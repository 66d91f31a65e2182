// Stand-in for NCalendar's BaseCalendar (com.necer.calendar), which the app carries as a relocated copy
// and Maven Central doesn't serve: a month grid (six weeks, Sunday first) whose cells the painter fills.
// One date is always picked: today at first, a tapped cell, a date jumped to, or on a page (a sideways
// swipe) the first of the new month (or the same day when defaultCheckedFirstDate is off). Each change
// is reported with its cause. An upward swipe folds the grid to the picked date's week, a downward
// one opens the month again; each fold is reported as a state change.
package com.mx.brivonix.calendar.ncalendar.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.mx.brivonix.calendar.ncalendar.enumeration.CalendarState;
import com.mx.brivonix.calendar.ncalendar.enumeration.CheckModel;
import com.mx.brivonix.calendar.ncalendar.enumeration.DateChangeBehavior;
import com.mx.brivonix.calendar.ncalendar.listener.OnCalendarChangedListener;
import com.mx.brivonix.calendar.ncalendar.listener.OnCalendarStateChangedListener;
import com.mx.brivonix.calendar.ncalendar.painter.CalendarPainter;
import com.mx.brivonix.calendar.ncalendar.painter.InnerPainter;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public class BaseCalendar extends LinearLayout {
    private final LinearLayout[] rows = new LinearLayout[6];
    private final TextView[] cells = new TextView[42];
    private final CalendarPainter painter = new InnerPainter(this);
    private final int swipe;
    private CheckModel checkModel = CheckModel.SINGLE_DEFAULT_CHECKED;
    private boolean defaultCheckedFirstDate;
    private CalendarState state = CalendarState.MONTH;
    private LocalDate month;
    private LocalDate picked;
    private OnCalendarChangedListener changedListener;
    private OnCalendarStateChangedListener stateListener;
    private float downX;
    private float downY;
    private boolean swiped;

    public BaseCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        swipe = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        for (int r = 0; r < rows.length; r++) {
            rows[r] = new LinearLayout(context);
            addView(rows[r], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            for (int c = 0; c < 7; c++) {
                final int index = r * 7 + c;
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(0, 12, 0, 12);
                cell.setOnClickListener(v -> pick(firstCell().plusDays(index), DateChangeBehavior.CLICK));
                cells[index] = cell;
                rows[r].addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
        picked = new LocalDate();
        month = picked.withDayOfMonth(1);
        notifyCalendar();
    }

    public void setCheckMode(CheckModel checkModel) {
        this.checkModel = checkModel;
    }

    public void setDefaultCheckedFirstDate(boolean defaultCheckedFirstDate) {
        this.defaultCheckedFirstDate = defaultCheckedFirstDate;
    }

    public CalendarPainter getCalendarPainter() {
        return painter;
    }

    /** The date picked at the start is reported once the grid is on screen. */
    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        changedListener = listener;
        post(() -> report(DateChangeBehavior.INITIALIZE));
    }

    public void setOnCalendarStateChangedListener(OnCalendarStateChangedListener listener) {
        stateListener = listener;
    }

    public void toToday() {
        pick(new LocalDate(), DateChangeBehavior.API);
    }

    /** @param month 1-12 */
    public void jumpDate(int year, int month, int day) {
        pick(new LocalDate(year, month, day), DateChangeBehavior.API);
    }

    /** Paints every cell again (after the painter's data changed). */
    public void notifyCalendar() {
        LocalDate first = firstCell();
        LocalDate today = new LocalDate();
        int pickedRow = Days.daysBetween(first, picked).getDays() / 7;
        for (int i = 0; i < cells.length; i++) {
            LocalDate date = first.plusDays(i);
            cells[i].setText(painter.cellText(date));
            cells[i].setTextColor(date.getMonthOfYear() != month.getMonthOfYear() ? Color.LTGRAY
                    : date.equals(today) ? Color.rgb(0xE5, 0x48, 0x3F) : Color.DKGRAY);
            cells[i].setBackgroundColor(date.equals(picked) ? Color.rgb(0xFF, 0xE3, 0xBD) : Color.TRANSPARENT);
        }
        for (int r = 0; r < rows.length; r++) {
            rows[r].setVisibility(state == CalendarState.WEEK && r != pickedRow ? GONE : VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return gesture(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gesture(event);
        return true;
    }

    private boolean gesture(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            swiped = false;
            // the drag stays with the calendar: a scrolling parent doesn't take it
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !swiped) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (Math.max(Math.abs(dx), Math.abs(dy)) < swipe) return false;
            swiped = true;
            if (Math.abs(dx) > Math.abs(dy)) {
                page(dx < 0 ? 1 : -1);
            } else {
                fold(dy < 0 ? CalendarState.WEEK : CalendarState.MONTH);
            }
        }
        return swiped;
    }

    private void page(int months) {
        month = month.plusMonths(months);
        // SINGLE_DEFAULT_CHECKED (the one mode) keeps a date of the shown month picked.
        picked = defaultCheckedFirstDate ? month
                : month.withDayOfMonth(Math.min(picked.getDayOfMonth(), month.dayOfMonth().getMaximumValue()));
        notifyCalendar();
        report(DateChangeBehavior.PAGE);
    }

    private void fold(CalendarState to) {
        if (state == to) return;
        state = to;
        notifyCalendar();
        if (stateListener != null) stateListener.onCalendarStateChange(to);
    }

    private void pick(LocalDate date, DateChangeBehavior behavior) {
        picked = date;
        month = date.withDayOfMonth(1);
        notifyCalendar();
        report(behavior);
    }

    private LocalDate firstCell() {
        return month.minusDays(month.getDayOfWeek() % 7);
    }

    private void report(DateChangeBehavior behavior) {
        if (changedListener != null) {
            changedListener.onCalendarChange(this, picked.getYear(), picked.getMonthOfYear(), picked, behavior);
        }
    }
}
