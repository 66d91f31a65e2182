package utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Whether the app holds runtime permissions, and the sets its features need.
 */
object PermissionChecker {

    fun hasPermission(activity: Activity?, permission: String): Boolean =
        activity != null && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    fun hasPermissions(activity: Activity?, permissions: Array<String>): Boolean =
        permissions.all { hasPermission(activity, it) }

    fun readCalendarPermission() = Manifest.permission.READ_CALENDAR

    fun writeCalendarPermission() = Manifest.permission.WRITE_CALENDAR

    /** What the app asks the user for (the task page's phone-state request). */
    fun requiredPermissions() = arrayOf(Manifest.permission.READ_PHONE_STATE)

    /** What the reminders need beyond: the calendar. */
    fun extraPermissions() = arrayOf(readCalendarPermission(), writeCalendarPermission())
}
