/*
 * Checks the app's start-up under Robolectric against AppRule's test server: splash to the main
 * screen with its tabs and pages, the tourist login and its stored token, the failure path when
 * the server is down, and the back-button exit sequence. Each test launches the app, waits on
 * app.page() or on the requests the server recorded, then asserts on views, request fields (path,
 * udi, token), shared preferences or toasts. The token test launches twice, so the second start
 * must see what the first one stored.
 */
package com.cynemex.weather.component

import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import com.cynemex.module.weather.WeatherFragment
import com.cynemex.weather.AppRule
import com.cynemex.weather.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zm.common.Kue
import com.zm.common.util.DialogPoolHolder
import component.BackDialog
import configs.Constants
import configs.TokenManager
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun launcherRunsThroughSplashToMainScreen() {
        // get() on what launch() returns yields the activity; right after the launch the splash
        // page is current.
        val activity = app.launch().get()
        assertTrue(app.page() is SplashFragment)
        app.waitFor("main screen") { app.page() is MainFragment }
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertEquals(View.VISIBLE, nav.visibility)
        // every tab of the server's list has its page in the build
        assertEquals(listOf("天气", "日历", "活动", "任务", "我的"), (0 until nav.menu.size()).map { nav.menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() })
        // only the selected tab's page shows; the task page, added ahead of time, stays hidden
        val main = app.page() as MainFragment
        // Dialog fragments share this child manager, so they are left out of both the count and
        // the visible-page check below.
        app.waitFor("task page added") { main.childFragmentManager.fragments.count { it !is DialogFragment } >= 2 }
        assertEquals(listOf(WeatherFragment::class.java), main.childFragmentManager.fragments.filter { it !is DialogFragment && !it.isHidden }.map { it.javaClass })
        val paths = app.server.requests().map { it.path }
        // Login, config and city list must all have been requested by the time the main screen is
        // up; other paths may be present too.
        assertTrue(paths.containsAll(listOf("/login/temp", "/app/config", "/city/userCityList")))
        app.waitFor("push ids uploaded") { app.server.requests().any { it.path == "/push/cid_upload" } }
        // The push-id upload carries the device udi from the app config.
        assertEquals(Constants.appConfig.udi, app.server.requests().first { it.path == "/push/cid_upload" }.udi)
    }

    @Test
    fun touristLoginStoresTheTokenTheServerGave() {
        app.launch()
        app.waitFor("main screen") { app.page() is MainFragment }
        val login = app.server.requests().single { it.path == "/login/temp" }
        assertEquals(Constants.appConfig.udi, login.udi)
        val token = TokenManager.getToken(Kue.instance.context)
        // The stored token must be the 32-character value from the login answer.
        assertEquals(32, token.length)
        // the later requests carry it, and the server answered the city list
        assertEquals(token, app.server.requests().last { it.path == "/city/userCityList" }.token)
        // The city list is stored as a JSON array string under city_list_data, and its first
        // city_name is 北京.
        app.waitFor("city list stored") { Kue.instance.sharedPreferences.contains("city_list_data") }
        val cities = JSONArray(Kue.instance.sharedPreferences.getString("city_list_data", null))
        assertEquals("北京", cities.getJSONObject(0).getString("city_name"))

        // the next start signs in with the stored token
        app.launch()
        // The second start checks its stored token through /refresh instead of logging in again,
        // so /login/temp stays at one request.
        app.waitFor("token checked") { app.server.requests().any { it.path == "/refresh" } }
        assertEquals(1, app.server.requests().count { it.path == "/login/temp" })
        assertEquals(token, app.server.requests().last { it.path == "/refresh" }.token)
    }

    @Test
    fun serverFailureShowsToastAndStaysOnSplash() {
        // With the server stopped, login fails: a toast shows, the splash page stays and no token
        // is stored.
        app.server.stop()
        app.launch()
        app.waitFor("toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("初始化用户信息失败，请稍后再试！", ShadowToast.getTextOfLatestToast())
        assertTrue(app.page() is SplashFragment)
        // Nothing was stored, so getToken gives an empty string here.
        assertEquals("", TokenManager.getToken(Kue.instance.context))
    }

    @Test
    fun backAsksOnceThenPressTwiceLeaves() {
        val activity = app.launch().get()
        app.waitFor("main screen") { app.page() is MainFragment }
        val main = app.page() as MainFragment
        while (shadowOf(activity).nextStartedActivity != null) Unit // the assistant page preloads at start
        val tab = main.childFragmentManager.fragments.first { it is WeatherFragment } as WeatherFragment
        // The weather tab's newcomer dialog is closed first, so the back press that follows
        // reaches the exit dialog.
        app.waitFor("newcomer dialog") { tab.newcomerDialog.view != null }
        tab.newcomerDialog.requireView().findViewById<View>(R.id.tv_newcomer_close).performClick()

        activity.onBackPressed()
        // The first back press opens BackDialog under the tag back; btn_stay dismisses it and the
        // app stays.
        app.waitFor("exit dialog") { main.parentFragmentManager.findFragmentByTag("back") is BackDialog }
        val dialog = main.parentFragmentManager.findFragmentByTag("back") as BackDialog
        dialog.requireView().findViewById<View>(R.id.btn_stay).performClick()
        app.waitFor("dialog gone") { main.parentFragmentManager.findFragmentByTag("back") == null }

        activity.onBackPressed()
        // After the dialog, a back press only shows the press-again toast and starts nothing.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        activity.onBackPressed()
        // The second press starts the home screen while the activity keeps running, as the
        // isFinishing check shows.
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        assertFalse(activity.isFinishing)
        // Releases the main dialog pool, as the other classes do after each of their tests.
        DialogPoolHolder.release("main")
    }
}
