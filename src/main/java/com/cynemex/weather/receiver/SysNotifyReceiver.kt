/*
 * Shows and handles an ongoing notification built through AudioHelper. Every received broadcast
 * first calls showNotification with the extras "notifyId", "showId", "path" and "imageUrl". When
 * an image URL is present, showNotification saves it, reports the show, and builds a notification
 * whose content intent is a broadcast back to this receiver carrying "router_push"; it then posts
 * the notification with the downloaded image from a background coroutine. A broadcast that carries
 * "router_push" is a click: the click is reported, the notice is marked read through
 * SysNotifyRepository, and MainActivity is opened with the route as extra "push".
 */
package com.cynemex.weather.receiver

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.cynemex.weather.MainActivity
import com.cynemex.weather.R
import com.cynemex.weather.repository.SysNotifyRepository
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import com.zm.common.BaseApplication
import com.zm.common.Kue
import helpers.EventTracker
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import utils.AudioHelper
import java.net.URL

class SysNotifyReceiver : BroadcastReceiver() {

    private val requestCode = 400

    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent) {
        // Missing ids default to 0.
        val showId = if (intent.hasExtra("showId")) intent.getIntExtra("showId", 0) else 0

        val notyId = if (intent.hasExtra("notifyId")) intent.getIntExtra("notifyId", 0) else 0
        showNotification(notyId,
            showId,
            intent.getStringExtra("path") ?: "/module_weather/main",
            intent.getStringExtra("imageUrl") ?: "")
        // Click intents built in showNotification carry only router_push, notifyId and showId,
        // with no imageUrl, so on a click the showNotification call above posts nothing.
        if (intent.hasExtra("router_push")) {
            val application = BaseApplication.getApp()
            // "isKeepLive" selects which event is reported. The click intent built in
            // showNotification sets no such extra, so clicks on that notification are reported as
            // red packet clicks.
            if (intent.getBooleanExtra("isKeepLive", false)) {
                EventTracker.track("user_action", listOf("null", "keep_alive_click", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.KEEP_ALIVE_EN.value, "al_c")
            } else {
                EventTracker.track("user_action",
                    listOf("null", "redbag_notice_click", "null", "null", "$showId"))
                BigDataReportV2.report(BigDataReportKey.RED_PACKAGE_NOTIFY_EN.value, "hbt_c")
            }
            SysNotifyRepository.readSysNotify(notyId, showId)
            //通知栏的重定向处理
            val routerPush = intent.getStringExtra("router_push")
            val mainIntent =
                Intent(application, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // An empty route opens MainActivity without the "push" extra.
                    if (!routerPush.isNullOrEmpty()) {
                        putExtra("push", routerPush)
                    }
                }
            application.startActivity(mainIntent)
        }
    }

    private fun cancelNotification(showId: Int) {
        val notificationManager =
            BaseApplication.getApp().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On Android O and later the whole "cctq_channel_red" channel is deleted, which also
        // removes its notifications. On older versions only id 39321 is cancelled, the fixed id
        // that showNotification posts under.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel("cctq_channel_red")
        } else {
            notificationManager.cancel(39321)
        }
    }

    private fun showNotification(notificationId: Int, showId: Int, path: String,
        url: String,
    ) {
        val context = BaseApplication.getApp()
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (url.isNotEmpty()) {
            val editor = Kue.instance.sharedPreferences.edit()
            editor.putString("notification_url", url)
            editor.apply()
            //根据返回来的图片显示消息消息通知，图片通过开关获取
            //开关打开了就是根据返回来的图片显示
            EventTracker.track("user_action",
                listOf("null", "redbag_notice_show", "null", "null", "$showId"))
            BigDataReportV2.report(BigDataReportKey.RED_PACKAGE_NOTIFY_EN.value, "hbt_s")
            // Reusing request code 400 with FLAG_UPDATE_CURRENT means each new notification
            // replaces the extras of the earlier pending intent instead of creating a second one.
            // If building it throws, a pending intent for an empty Intent is used instead.
            val pendingIntent = try {
                Intent(context, SysNotifyReceiver::class.java).putExtra("router_push", path)
                    .putExtra("notifyId", notificationId).putExtra("showId", showId).let {
                        PendingIntent.getBroadcast(context,
                            requestCode,
                            it,
                            PendingIntent.FLAG_UPDATE_CURRENT)
                    }
            } catch (e: Exception) {
                PendingIntent.getBroadcast(context,
                    requestCode,
                    Intent(),
                    PendingIntent.FLAG_UPDATE_CURRENT)
            }
            val channelName = context.getString(R.string.app_name)
            val channelId = "cctq_channel_red"
            // Ongoing, not auto-cancelled, minimum priority and alert-once: the notification stays
            // in the shade, and later posts under the same id replace it quietly.
            var alias = AudioHelper.Builder(context,
                notificationManager,
                channelId,
                channelName,
                R.drawable.icon_launcher)
                .setContentIntent(pendingIntent).setAutoCancel(false).setDefaults()
                .setSound().setContentTitle(context.getString(R.string.app_name))
                .setOngoing(true).setPriority(NotificationCompat.PRIORITY_MIN).setLights()
                .setOnlyAlertOnce(true)
            // The fixed id 39321 is passed as showId, so every such notification shares one slot
            // regardless of the notificationId or showId extras.
            updateNotification(
                context, 39321, alias.build(), url
            )
        }
    }

    @Synchronized
    private fun updateNotification(
        context: Context, showId: Int, notification: AudioHelper?, imageUrl: String,
    ) {
        if (notification != null) {
            GlobalScope.launch {
                // If the image download throws, the failure is printed and notifyImage is called
                // without an image.
                if (!TextUtils.isEmpty(imageUrl)) {
                    try {
                        // This blocking network I/O runs on the coroutine's default dispatcher,
                        // not on the main thread.
                        val url = URL(imageUrl).openConnection()
                        url.connect()
                        val inputStream = url.getInputStream()
                        var iconBitmap = BitmapFactory.decodeStream(inputStream)
                        inputStream.close()
                        notification.notifyImage(showId, iconBitmap)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        notification.notifyImage(showId, null)
                    }
                }
            }
        }
    }
}
