/*
 * Handles two broadcasts. On each system minute tick that falls on minute 0 of an hour, it posts
 * true on the "notification" LiveEventBus channel. On the app's "notification_click" action, it
 * reports the click, handles the lock screen or the notification, collapses the status bar and
 * opens MainActivity. The click path reads the "times" and "notification_id" extras set by the
 * broadcast's sender and forwards the notification id to MainActivity.
 */
package com.cynemex.weather.receiver

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cynemex.weather.MainActivity
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import com.zm.common.BaseApplication
import helpers.EventTracker
import java.util.Calendar

class NotificationReceiver : BroadcastReceiver() {
    companion object {
        const val notificationClickAction = "notification_click"
    }

    /**
     * Collapses the notification shade by reflection on the "statusbar" system service. The method
     * is named collapse up to API 16 and collapsePanels after it; any exception is only printed.
     */
    @SuppressLint("WrongConstant")
    fun collapseStatusBar(context: Context) {
        try {
            val statusBarService = context.getSystemService("statusbar")
            val collapse = if (Build.VERSION.SDK_INT <= 16) {
                statusBarService.javaClass.getMethod("collapse")
            } else {
                statusBarService.javaClass.getMethod("collapsePanels")
            }
            collapse.invoke(statusBarService)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            if (intent.action == Intent.ACTION_TIME_TICK) {
                val calendar = Calendar.getInstance()
                calendar.get(Calendar.HOUR_OF_DAY)
                // Only the tick at minute 0 posts, so subscribers get at most one event per hour.
                if (calendar.get(Calendar.MINUTE) == 0) {
                    LiveEventBus.get("notification", Boolean::class.java).post(true)
                }
            } else if (intent.action == notificationClickAction) {
                EventTracker.track(
                    "user_action", listOf(
                        "null",
                        "tc_notice_click_" + (intent.getStringExtra("times") ?: 0),
                        "null",
                        "null",
                    )
                )
                BigDataReportV2.report(BigDataReportKey.WEATHER_PUSH_EN.value, "tc_notice_click_" + (intent.getStringExtra("times")
                    ?: 0))
                val keyguardService = context?.getSystemService(Context.KEYGUARD_SERVICE)
                val keyguardService1 = keyguardService as? KeyguardManager
                // When the device is locked, the keyguard is disabled and "unlock" is posted. The
                // notification is cancelled only in the unlocked branch.
                if (keyguardService1?.isKeyguardLocked() == true ){
                    keyguardService1?.let {
                        val lock = it.newKeyguardLock("")
                        lock?.disableKeyguard();
                    }
                    LiveEventBus.get("unlock", Boolean::class.java).post(true)
                } else {
                    val notificationService =
                        context?.getSystemService(Context.NOTIFICATION_SERVICE)
                    val notificationManager = notificationService as? NotificationManager
                    // A missing "notification_id" extra gives -1, both here and in the extra
                    // passed to MainActivity.
                    notificationManager?.cancel(intent.getIntExtra("notification_id", -1))
                }
                val mainIntent = Intent(BaseApplication.getApp(), MainActivity::class.java)
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                mainIntent.putExtra("notification_id", intent.getIntExtra("notification_id", -1))
                if (context != null) {
                    collapseStatusBar(context)
                }
                BaseApplication.getApp().startActivity(mainIntent)
            }
        }
    }
}
