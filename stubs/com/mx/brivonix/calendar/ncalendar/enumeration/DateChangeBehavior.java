// Stand-in for NCalendar's DateChangeBehavior (com.necer.enumeration, relocated copy): why the picked
// date changed.
package com.mx.brivonix.calendar.ncalendar.enumeration;

public enum DateChangeBehavior {
    INITIALIZE, CLICK, PAGE, API
}
