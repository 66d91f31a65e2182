// Stand-in for NCalendar's WeekBar (com.necer.view, relocated copy): the weekday names over the month
// grid, Sunday first.
package com.mx.brivonix.calendar.ncalendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WeekBar extends LinearLayout {
    public WeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (String name : new String[] {"日", "一", "二", "三", "四", "五", "六"}) {
            TextView day = new TextView(context);
            day.setText(name);
            day.setGravity(Gravity.CENTER);
            addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
