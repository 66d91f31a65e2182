/*
 * Builder collects notification settings, then build creates the channel on API 26 and above,
 * applies the gathered defaults and wraps the builder with its manager; notifyImage adds an
 * optional picture and posts.
 */
package utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * A notification on its own channel, posted with its picture once that has loaded.
 */
class AudioHelper private constructor(
    private val manager: NotificationManager,
    private val builder: NotificationCompat.Builder
) {

    /** Posts the notification under [id], with [image] as its large picture when there is one. */
    fun notifyImage(id: Int, image: Bitmap?) {
        if (image != null) {
            // The bitmap serves as both the large icon and the expanded picture; it is set on the
            // shared builder, so it stays for later posts.
            builder.setLargeIcon(image).setStyle(NotificationCompat.BigPictureStyle().bigPicture(image))
        }
        manager.notify(id, builder.build())
    }

    class Builder(
        context: Context,
        private val manager: NotificationManager,
        channelId: String,
        private val channelName: String,
        iconRes: Int
    ) {
        private val builder = NotificationCompat.Builder(context, channelId).setSmallIcon(iconRes)
        /**
         * Channels exist only from API 26; below that this is null and the builder's own settings
         * apply.
         */
        private val channel = if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
        } else null
        /**
         * Bits of the Notification DEFAULT flags gathered by the setters below and applied once in
         * build.
         */
        private var defaults = 0

        fun setContentIntent(intent: PendingIntent) = apply { builder.setContentIntent(intent) }
        fun setAutoCancel(autoCancel: Boolean) = apply { builder.setAutoCancel(autoCancel) }
        /**
         * Adds vibration to the defaults.
         */
        fun setDefaults() = apply { defaults = defaults or Notification.DEFAULT_VIBRATE }
        fun setSound() = apply { defaults = defaults or Notification.DEFAULT_SOUND }
        fun setLights() = apply {
            defaults = defaults or Notification.DEFAULT_LIGHTS
            // Lights are also enabled on the channel, which governs them on API 26 and above.
            if (Build.VERSION.SDK_INT >= 26) channel?.enableLights(true)
        }
        fun setContentTitle(title: String) = apply { builder.setContentTitle(title) }
        fun setOngoing(ongoing: Boolean) = apply { builder.setOngoing(ongoing) }
        fun setPriority(priority: Int) = apply { builder.priority = priority }
        fun setOnlyAlertOnce(once: Boolean) = apply { builder.setOnlyAlertOnce(once) }

        fun build(): AudioHelper? {
            // The channel has to exist before a notification can be posted on it.
            if (Build.VERSION.SDK_INT >= 26) manager.createNotificationChannel(channel!!)
            // Defaults are applied here, so the order of the setters doesn't matter.
            builder.setDefaults(defaults)
            return AudioHelper(manager, builder)
        }
    }
}
