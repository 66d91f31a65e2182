/*
 * Writes to the system calendar provider: adding takes the first calendar, inserts a repeating
 * event, then a reminder tied to the new event's id; deleting removes events by exact title.
 */
package helpers

import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import java.util.Calendar
import java.util.TimeZone

/**
 * The app's reminders in the user's calendar: a daily event at a given hour, found again by its
 * title.
 */
object MessageDisplay {

    /** Adds a daily event titled [title] at [hour] o'clock, with an alert at its start. */
    fun addCalendarEvent(context: Context?, title: String, hour: Int) {
        // A null context makes the call do nothing.
        val resolver = (context ?: return).contentResolver
        // Uses the first calendar row the query returns; with no calendar or a null cursor,
        // nothing is added.
        val calendarId = resolver.query(
            CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID), null, null, null
        )?.use { if (it.moveToFirst()) it.getLong(0) else null } ?: return
        // Today at hour:00 local time, even when that hour has already passed.
        val start = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        val event = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, title)
            put(CalendarContract.Events.DTSTART, start)
            // A repeating event takes a DURATION instead of an end time; here it is ten minutes.
            put(CalendarContract.Events.DURATION, "PT10M")
            put(CalendarContract.Events.RRULE, "FREQ=DAILY")
            put(CalendarContract.Events.HAS_ALARM, 1)
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }
        // The new row's id is the last segment of the returned uri; a failed insert stops before
        // any reminder is added.
        val eventId = resolver.insert(CalendarContract.Events.CONTENT_URI, event)?.lastPathSegment ?: return
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, ContentValues().apply {
            put(CalendarContract.Reminders.EVENT_ID, eventId.toLong())
            put(CalendarContract.Reminders.MINUTES, 0)
            put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        })
    }

    /** Removes the events titled [title]. */
    fun deleteCalendarEvent(context: Context?, title: String) {
        context?.contentResolver?.delete(
            CalendarContract.Events.CONTENT_URI, "${CalendarContract.Events.TITLE} = ?", arrayOf(title)
        )
    }
}
