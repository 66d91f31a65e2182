/*
 * Checks the app's notifications under Robolectric: the hourly weather notice driven by clock-tick
 * broadcasts, and the red-packet notice loaded from the server. Before each test, reflection
 * resets static state in NotificationHelper and NotificationLivaData; after each test, the main
 * dialog pool is released. Time is steered by swapping the default TimeZone around a tick
 * broadcast. Notices are read by id through the shadow NotificationManager. Their taps are
 * replayed through the content view or the content intent, and then the started activity and the
 * server's requests are checked.
 */
package com.cynemex.weather.receiver

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cynemex.weather.AppRule
import com.cynemex.weather.MainActivity
import com.cynemex.weather.R
import com.cynemex.weather.component.MainFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.util.DialogPoolHolder
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import com.cynemex.weather.livedata.NotificationLivaData
import com.cynemex.weather.utils.NotificationHelper
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    @get:Rule
    val app = AppRule()

    /**
     * NotificationHelper and NotificationLivaData keep, for good, the manager, the notice and the
     * pending post (whose looper is gone) of an earlier test in this JVM.
     */
    @Before
    fun forgetEarlierTests() {
        // Clears the helper's cached manager so a manager from an earlier test is not reused.
        NotificationHelper::class.java.getDeclaredField("notificationManager").apply { isAccessible = true }.set(NotificationHelper, null)
        val liveData = androidx.lifecycle.LiveData::class.java
        // Setting mPendingData back to LiveData's NOT_SET marker drops a postValue that is still
        // waiting; left in place, it would also stop later postValue calls from scheduling a new
        // dispatch.
        liveData.getDeclaredField("mPendingData").apply { isAccessible = true }
            .set(NotificationLivaData, liveData.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null))
        NotificationLivaData.value = null
    }

    @After
    fun releaseDialogs() = DialogPoolHolder.release("main")

    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Notices are looked up by id on the Robolectric shadow of the system NotificationManager.
     */
    private val manager get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications get() = shadowOf(manager)

    private fun toMainScreen() = app.launch().also { app.waitFor("main screen") { app.page() is MainFragment } }

    /** A clock tick with the device's clock at [minute] past the hour. */
    private fun tickAt(minute: Int) {
        val zone = TimeZone.getDefault()
        val now = System.currentTimeMillis()
        // a zone whose offset puts the local time at [minute] past the hour
        TimeZone.setDefault(SimpleTimeZone((-(now % 3_600_000) / 60_000 * 60_000 + minute * 60_000).toInt(), "tick"))
        try {
            context.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            // Restoring the zone in finally keeps the fake zone from leaking if the broadcast
            // throws.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun onTheHourTheTickShowsTheServersWeatherForTheUsersCity() {
        val answers = mutableListOf<Any?>()
        NotificationLivaData.observeForever { answers.add(it) } // the null of forgetEarlierTests first
        toMainScreen()
        // the main screen asks once at its start (with no city known yet, it gets no notice)
        app.waitFor("the start's answer") { answers.size >= 2 }
        // Clears the notices from start-up, so notice 3 below can only come from the tick.
        manager.cancelAll()
        // Fetches the server's weather for 101010100 directly, to build the expected title, for
        // example "3°C~12°C 晴".
        val weather = app.ask<JSONObject>("/push/push", "city_id" to "101010100")
        val title = "${weather.getString("min_temperature")}°C~${weather.getString("max_temperature")}°C ${weather.getString("weather")}"
        // Counting /push/push requests now lets the test check that the tick makes exactly one
        // more.
        val requests = app.server.requests().count { it.path == "/push/push" }

        val hourly = mutableListOf<Boolean>()
        LiveEventBus.get("notification", Boolean::class.java).observeForever { hourly.add(it) }
        tickAt(30)
        // A tick at half past posts nothing on the notification bus, while the tick on the hour
        // posts a single true.
        assertEquals(emptyList<Boolean>(), hourly)
        tickAt(0)
        assertEquals(listOf(true), hourly)
        app.waitFor("hourly notification", 20) { notifications.getNotification(3) != null }
        assertEquals(requests + 1, app.server.requests().count { it.path == "/push/push" })
        assertEquals("101010100", app.server.requests().last { it.path == "/push/push" }.params["city_id"])
        val shown = notifications.getNotification(3)
        assertEquals(title, shown.extras.getString(Notification.EXTRA_TITLE))
        // The RemoteViews are inflated into a real view tree so that their texts can be read and
        // the tap performed.
        val view = shown.contentView.apply(context, FrameLayout(context))
        assertEquals("北京", view.findViewById<TextView>(R.id.city_name).text.toString())
        assertEquals(weather.getString("temperature") + "°", view.findViewById<TextView>(R.id.temperature).text.toString())

        // its tap comes back through NotificationReceiver, which closes it and opens the app
        while (shadowOf(context).nextStartedActivity != null) Unit
        view.findViewById<View>(R.id.layout_customer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(context).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        // The started MainActivity carries notification id 3, and the notice itself is gone from
        // the manager.
        assertEquals(3, started.getIntExtra("notification_id", -1))
        assertNull(notifications.getNotification(3))
    }

    @Test
    fun redPacketNoticeShowsAndItsTapMarksItReadAndOpensItsPage() {
        toMainScreen()
        // The red-packet notice, id 39321, is posted without any action once the main screen is
        // up.
        app.waitFor("red-packet notice") { notifications.getNotification(39321) != null }
        val shown = notifications.getNotification(39321)
        assertEquals("天气", shown.extras.getString(Notification.EXTRA_TITLE))
        while (shadowOf(context).nextStartedActivity != null) Unit

        // Sending the content intent replays the tap; idling the looper lets the receiving code
        // start the activity and report the read.
        shown.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(context).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        assertEquals("/module_task/index", started.getStringExtra("push"))
        app.waitFor("read on the server") { app.server.requests().any { it.path == "/sys_notify/read_notify" } }
        val read = app.server.requests().single { it.path == "/sys_notify/read_notify" }
        // The read request carries id 1 and show_id 101, and afterwards the server's notice list
        // is empty.
        assertEquals("1", read.params["id"])
        assertEquals("101", read.params["show_id"])
        assertFalse(app.ask<JSONArray>("/sys_notify/get_list").length() > 0)
    }
}
