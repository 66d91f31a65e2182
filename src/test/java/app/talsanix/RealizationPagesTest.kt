package app.talsanix

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.android.sdk.realization.activity.JDPopupActivity
import com.android.sdk.realization.activity.JDPopupVideoActivity
import com.android.sdk.realization.activity.JDSecondShellActivity
import com.android.sdk.realization.manager.RealizationManager
import com.cynemex.weather.AppRule
import com.cynemex.weather.component.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The realization SDK's scene pages, started by its host on device events once the main screen switched it on. */
@RunWith(RobolectricTestRunner::class)
class RealizationPagesTest {
    @get:Rule
    val app = AppRule()

    private val context get() = RuntimeEnvironment.getApplication()
    private val pages = mutableListOf<ActivityController<out Activity>>()

    @After
    fun endPages() = pages.forEach { it.pause().stop().destroy() }

    private fun reported(action: String, name: String) =
        app.server.requests().filter { it.path == "/ad/report" && it.params["action"] == action && it.params["name"] == name }

    /** Runs the app to its main screen, sends [event] and opens the page the host started. */
    private fun <T : Activity> scenePage(event: String, page: Class<T>): T {
        // the SDK is started with this test's app (its manager outlives earlier tests' apps)
        RealizationManager.init(context)
        app.launch()
        app.waitFor("main screen") { app.page() is MainFragment }
        shadowOf(context).clearNextStartedActivities()
        context.sendBroadcast(Intent(event))
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(context).nextStartedActivity
        assertEquals(page.name, started.component!!.className)
        return Robolectric.buildActivity(page, started).setup().also { pages.add(it) }.get()
    }

    @Test
    fun unpluggingShowsTheInterstitialPageWhichClosesWithTheAd() {
        val page = scenePage(Intent.ACTION_POWER_DISCONNECTED, JDSecondShellActivity::class.java)
        app.waitFor("interstitial") { app.findText(page.window.decorView, "广告\n945160201") != null }
        app.waitFor("success reported") { reported("apply_sucess", "tc_wb_chaping1").isNotEmpty() }

        app.findText(page.window.decorView, "关闭")!!.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun chargingShowsThePopupWithItsAdUntilClosed() {
        val page = scenePage(Intent.ACTION_POWER_CONNECTED, JDPopupActivity::class.java)
        app.waitFor("popup ad") { app.findText(page.window.decorView, "广告\n945160101") != null }

        app.findText(page.window.decorView, "×")!!.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun theScreenComingOnShowsTheVideoPageWhichClosesWhenTheVideoEnds() {
        val page = scenePage(Intent.ACTION_SCREEN_ON, JDPopupVideoActivity::class.java)
        app.waitFor("video") { app.findText(page.window.decorView, "广告 视频\n945160301") != null }
        assertFalse(page.isFinishing)

        app.findText(page.window.decorView, "关闭")!!.performClick()
        assertTrue(page.isFinishing)
    }
}
