/*
 * Checks how push-service ids and messages reach the app. The Getui and Huawei services are built
 * and started directly with Robolectric, and Xiaomi events arrive as a broadcast to the app's own
 * package. Uploaded ids are read back from the test server by udi and key. A jump URI in a push
 * payload ends up as the push extra on a MainActivity start; the running activity receives it
 * through newIntent, or a newly built activity handles it when created. The main dialog pool is
 * released after each test.
 */
package com.cynemex.weather.push

import android.content.Intent
import com.cynemex.module.weather.component.CityManageFragment
import com.cynemex.weather.AppRule
import com.cynemex.weather.MainActivity
import com.cynemex.weather.component.MainFragment
import com.cynemex.weather.push.getui.GetuiIntentService
import com.cynemex.weather.push.huawei.HuaweiPushService
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.zm.common.util.DialogPoolHolder
import configs.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule
    val app = AppRule()

    @After
    fun releaseDialogs() = DialogPoolHolder.release("main")

    /**
     * The Robolectric application, fetched again on each read.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Launches and returns what launch() gives, once the main screen is up; one test later calls
     * newIntent on it.
     */
    private fun toMainScreen() = app.launch().also { app.waitFor("main screen") { app.page() is MainFragment } }

    /** The activity the app last asked the system to start (the assistant page preloads at start). */
    private fun startedMainActivity(): Intent {
        var started: Intent? = shadowOf(context).nextStartedActivity
        // Drains the started-activity queue until it reaches a MainActivity intent; the !! below
        // fails the test if none was started.
        while (started != null && started.component?.className != MainActivity::class.java.name) {
            started = shadowOf(context).nextStartedActivity
        }
        return started!!
    }

    @Test
    fun eachPushIdReachesTheServer() {
        toMainScreen()
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(GetuiIntentService::class.java, Intent().putExtra("clientid", "gt-1")).create().startCommand(0, 1)
        Robolectric.buildService(HuaweiPushService::class.java, Intent().putExtra("token", "hw-1")).create().startCommand(0, 1)
        // The third MiPushCommandMessage argument is the result code: 0 here, and non-zero further
        // down for the registration that fails.
        context.sendBroadcast(Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(context.packageName)
            .putExtra("key_command", MiPushCommandMessage("register", listOf("xm-1"), 0)))
        val udi = Constants.appConfig.udi
        // the start's upload and one per new id
        app.waitFor("push ids") { app.server.requests().count { it.path == "/push/cid_upload" } >= 4 && app.server.pushId(udi, "xm_cid") != null && app.server.pushId(udi, "huawei_cid") != null }
        assertEquals("gt-1", app.server.pushId(udi, "getui_cid"))
        assertEquals("hw-1", app.server.pushId(udi, "huawei_cid"))
        assertEquals("xm-1", app.server.pushId(udi, "xm_cid"))

        // the same id again is not uploaded again, nor is the id of a failed registration: only a new id is
        val uploads = app.server.requests().count { it.path == "/push/cid_upload" }
        Robolectric.buildService(GetuiIntentService::class.java, Intent().putExtra("clientid", "gt-1")).create().startCommand(0, 1)
        context.sendBroadcast(Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(context.packageName)
            .putExtra("key_command", MiPushCommandMessage("register", listOf("xm-2"), 70000001)))
        Robolectric.buildService(HuaweiPushService::class.java, Intent().putExtra("token", "hw-2")).create().startCommand(0, 1)
        app.waitFor("new token") { app.server.pushId(udi, "huawei_cid") == "hw-2" }
        // Of the three events above, only the new Huawei token adds an upload, so the count rises
        // by exactly one.
        assertEquals(uploads + 1, app.server.requests().count { it.path == "/push/cid_upload" })
        assertEquals("xm-1", app.server.pushId(udi, "xm_cid"))
    }

    @Test
    fun getuiMessageWithJumpUriOpensThatPageInTheRunningApp() {
        val main = toMainScreen()
        // The Getui payload is the raw bytes of a JSON object holding a jumpUri.
        val payload = """{"jumpUri":"/module_weather/city_manage"}""".toByteArray()
        Robolectric.buildService(GetuiIntentService::class.java, Intent().putExtra("payload", payload)).create().startCommand(0, 1)
        val started = startedMainActivity()
        assertEquals("/module_weather/city_manage", started.getStringExtra("push"))
        // The URI is also kept in Constants.pushUrl until the running app opens the page, after
        // which it is emptied.
        assertEquals("/module_weather/city_manage", Constants.pushUrl)
        main.newIntent(started) // MainActivity is singleTask: the running one gets the push
        app.waitFor("city manager") { app.page() is CityManageFragment }
        assertEquals("", Constants.pushUrl)
    }

    @Test
    fun xiaomiNotificationClickWithJumpUriStartsTheAppAtThatPage() {
        // With no launch first, the broadcast carries a message clicked in a notification; the
        // looper is idled so the receiver runs and starts the activity.
        context.sendBroadcast(Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(context.packageName)
            .putExtra("key_message", MiPushMessage("""{"jumpUri":"/module_weather/city_manage"}""", null, null, null))
            .putExtra("key_message_type", "click"))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val started = startedMainActivity()
        assertEquals("/module_weather/city_manage", started.getStringExtra("push"))
        // The intent goes to a newly built MainActivity, a cold start that must route to the page
        // by itself; finally tears the activity down even if the wait fails.
        val cold = Robolectric.buildActivity(MainActivity::class.java, started).setup()
        try {
            app.waitFor("city manager") { app.page() is CityManageFragment }
        } finally {
            cold.pause().stop().destroy()
        }
    }
}
