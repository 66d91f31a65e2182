// Stand-in for NCalendar's check modes (com.necer.enumeration), which the app carries as a relocated
// copy that Maven Central doesn't serve: one date is always picked.
package com.mx.brivonix.calendar.ncalendar.enumeration;

public enum CheckModel {
    SINGLE_DEFAULT_CHECKED
}
