/*
 * Builds and posts one weather notification whose custom RemoteViews layout shows the icon,
 * temperatures, tip text, air quality and city from a NotificationEntity. showNotification first
 * gets a builder from createNotificationBuilder, which on Android O and later also registers the
 * channel. It then fills the layout, wires a tap broadcast to NotificationReceiver, records show
 * events with EventTracker and BigDataReportV2, and posts under NOTIFICATION_ID. The
 * NotificationManager is looked up once and cached in this object for all later calls.
 */
package com.cynemex.weather.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.cynemex.weather.R
import com.cynemex.weather.data.NotificationEntity
import com.cynemex.weather.receiver.NotificationReceiver
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import configs.Constants
import helpers.EventTracker

/**
 * 通知辅助类
 */
object NotificationHelper {

    /**
     * The builder and the channel created below share this id, so posts land in that channel.
     */
    private const val CHANNEL_ID = "cctq_channel_id"
    private const val CHANNEL_NAME = "晴雨预报"
    /**
     * Also sent in the tap intent as notification_id.
     */
    const val NOTIFICATION_ID = 3

    /**
     * Stays null until the first getNotificationManager call fills it.
     */
    private var notificationManager: NotificationManager? = null

    /**
     * 创建通知构建器
     */
    private fun createNotificationBuilder(context: Context): NotificationCompat.Builder {
        val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.icon_launcher)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setLights(Color.RED, 3000, 3000)

        // Notification channels exist only from API 26; below that, only the builder's own
        // settings apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(CHANNEL_ID)

            val notificationChannel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationChannel.setBypassDnd(true)
            notificationChannel.canBypassDnd()
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationChannel.shouldShowLights()
            notificationChannel.enableLights(true)
            notificationChannel.canShowBadge()
            notificationChannel.enableVibration(true)
            notificationChannel.audioAttributes
            notificationChannel.group
            // Runs on every showNotification call; creating a channel whose id already exists does
            // not reset settings the user has changed.
            getNotificationManager(context).createNotificationChannel(notificationChannel)
        }

        return notificationBuilder
    }

    /**
     * 获取通知管理器
     */
    private fun getNotificationManager(context: Context): NotificationManager {
        // The first caller's context supplies the manager, which is then reused whatever context
        // later calls pass.
        if (notificationManager == null) {
            notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        return notificationManager!!
    }

    /**
     * 显示通知
     */
    fun showNotification(context: Context, weatherResBean: NotificationEntity) {
        val notificationBuilder = createNotificationBuilder(context)
        notificationBuilder.setContentTitle(
            "${weatherResBean.min_temperature}°C~${weatherResBean.max_temperature}°C ${weatherResBean.weather}"
        )
        notificationBuilder.setContentText(weatherResBean.message)

        val remoteViews = RemoteViews(context.packageName, R.layout.layout_custom_notification)

        // 设置天气图标
        remoteViews.setImageViewResource(
            R.id.weather_icon,
            WeatherIconMapper.getWeatherIconLegacy(weatherResBean.weather)
        )

        remoteViews.setTextViewText(R.id.temperature, weatherResBean.temperature + "°")
        remoteViews.setTextViewText(
            R.id.weather_min_max,
            "${weatherResBean.min_temperature}°C~${weatherResBean.max_temperature}°C ${weatherResBean.weather}"
        )
        remoteViews.setTextViewText(R.id.weather_tips, weatherResBean.message)

        // 空气质量图标
        remoteViews.setImageViewResource(
            R.id.img_air_quality,
            WeatherIconMapper.getAirQualityIcon(weatherResBean.air_level)
        )
        // Keeps at most two characters of air_level for the label, e.g. 轻度污染 becomes 轻度 while 优
        // stays 优; the icon above uses the untrimmed value.
        val aqi = if (weatherResBean.air_level.length > 2) {
            weatherResBean.air_level.substring(0, 2)
        } else {
            weatherResBean.air_level
        }
        remoteViews.setTextViewText(R.id.tv_air_quality, "$aqi ${weatherResBean.air_quality}")

        // Takes the part after the first '#' in the stored city string; a string with no '#' makes
        // index 1 throw.
        remoteViews.setTextViewText(R.id.city_name, Constants.getCity().split("#")[1])

        // 设置点击事件
        val intent = Intent(context, NotificationReceiver::class.java)
        intent.action = "notification_click"
        intent.putExtra("times", weatherResBean.times)
        intent.putExtra("notification_id", NOTIFICATION_ID)
        // getBroadcast matches on intent action, component and request code -1 but not extras, so
        // with FLAG_UPDATE_CURRENT each call reuses one PendingIntent and overwrites its times
        // extra.
        remoteViews.setOnClickPendingIntent(
            R.id.layout_customer,
            PendingIntent.getBroadcast(context, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        )

        notificationBuilder.setCustomContentView(remoteViews)

        // 记录通知显示日志
        EventTracker.track(
            "user_action", listOf(
                "null",
                "tc_notice_show_${weatherResBean.times}",
                "null",
                "null"
            )
        )
        // Both show reports are sent before notify and carry the times value in their event names.
        BigDataReportV2.report(
            BigDataReportKey.WEATHER_PUSH_EN.value,
            "nt_s_${weatherResBean.times}"
        )

        // Using the same id on every call updates the earlier weather notification instead of
        // stacking a new one.
        getNotificationManager(context).notify(NOTIFICATION_ID, notificationBuilder.build())
    }
}
