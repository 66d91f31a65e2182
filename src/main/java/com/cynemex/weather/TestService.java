/*
 * A started service that puts itself in the foreground with a high-priority notification when it
 * is created. Each start logs the intent's "from" extra, then stops the service and removes the
 * notification. Because onCreate runs before any start call, createNotification has already set
 * channel and notificationBuilder by then.
 */
package com.cynemex.weather;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

public class TestService extends Service
{
    private void createNotification()
    {
        // Notification channels exist only from API 26. Below that, the channel id passed to the
        // builder has no effect.
        if (Build.VERSION.SDK_INT >= 26)
        {
            channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_VIBRATE).setPriority(Notification.PRIORITY_MAX);

        // The category and color setters and the full-screen intent are applied only from API 21.
        if (Build.VERSION.SDK_INT >= 21)
        {
            notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setColor(getResources().getColor(R.color.white));
            // The full-screen intent wraps an empty broadcast Intent with request code 0.
            PendingIntent fullScreenPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(), 0);
            notificationBuilder.setFullScreenIntent(fullScreenPendingIntent, true);
        }

        // A foreground notification id must not be zero, so 1 is used.
        startForeground(1, notificationBuilder.build());
    }

    @Override
    public void onCreate()
    {
        Log.e("TestService", "create service");
        createNotification();
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        Log.e("TestService", "start service from another app = " + intent.getStringExtra("from"));
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.e("TestService", "start service from another app = " + intent.getStringExtra("from"));
        // Each start request ends the service and drops its foreground notification.
        stopSelf();
        if (Build.VERSION.SDK_INT >= 24)
        {
            // STOP_FOREGROUND_REMOVE exists from API 24. Older versions use the boolean form with
            // the same effect.
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else
        {
            stopForeground(true);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding isn't supported, so clients can only start the service.
        return null;
    }

    public String channelId = "com.example.test";
    public String channelName = "TEST";
    public NotificationChannel channel = null;

    public NotificationCompat.Builder notificationBuilder = null;
}
