/*
 * Checks TestService started with the extra "from" set to "other". onCreate alone must put it in
 * the foreground with notification id 1, the title "天气" and a single "com.example.test" channel.
 * The first start command must then make it stop itself and leave the foreground.
 */
package com.cynemex.weather

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TestServiceTest {
    @Test
    fun startFromAnotherAppShowsForegroundNotificationThenStops() {
        val intent = Intent().putExtra("from", "other")
        // Only onCreate runs here, so the foreground checks below hold before any start command is
        // delivered.
        val controller = Robolectric.buildService(TestService::class.java, intent).create()
        val service = controller.get()
        val shadow = shadowOf(service)
        assertEquals(1, shadow.lastForegroundNotificationId)
        assertEquals("天气", shadow.lastForegroundNotification.extras.getString("android.title"))
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals("com.example.test", shadowOf(nm).notificationChannels.single().id)

        // Delivers flags 0 and startId 1, after which the service must have stopped itself and
        // dropped its foreground state.
        controller.startCommand(0, 1)
        assertTrue(shadow.isStoppedBySelf)
        assertTrue(shadow.isForegroundStopped)
    }
}
