/*
 * Checks what WidgetProvider's RemoteViews show, using a widget created through the shadow
 * AppWidgetManager. With nothing cached, the temperature reads "N/A" and the almanac row is
 * hidden. After the app starts and caches this week's almanac and the city's 24 hours, the widget
 * is compared with the server's own data for today and the current hour. An update broadcast is
 * sent to refresh it. Taps on the widget are checked through the intents they start. Empty cached
 * lists must leave it blank.
 */
package com.cynemex.module.weather.component

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cynemex.module.weather.R
import com.cynemex.weather.AppRule
import com.cynemex.weather.MainActivity
import com.cynemex.weather.component.MainFragment
import com.zm.common.Kue
import com.zm.common.util.DialogPoolHolder
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WidgetProviderTest {
    @get:Rule
    val app = AppRule()

    @After
    fun releaseDialogs() = DialogPoolHolder.release("main")

    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun widgetShowsWhatTheAppCachedAndItsTapsOpenTheApp() {
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        val id = widgets.createWidget(WidgetProvider::class.java, R.layout.app_widget_layout)
        val view = widgets.getViewFor(id)
        fun text(viewId: Int) = view.findViewById<TextView>(viewId).text.toString()
        // Both asserts read the view as created, before the app has cached anything.
        assertEquals("N/A", text(R.id.temperature))
        assertEquals(View.GONE, view.findViewById<View>(R.id.tv_suitable).visibility)

        // the app's start fetches this week's almanac and refreshes the widget
        app.launch()
        app.waitFor("main screen") { app.page() is MainFragment }
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        val week = app.ask<JSONArray>("/huangli/getWeeksSolar/$today")
        // single() fails when today's date has no entry in the week or appears more than once.
        val almanac = (0 until week.length()).map { week.getJSONObject(it) }.single { it.getString("date") == today }
        app.waitFor("almanac on the widget") { view.findViewById<View>(R.id.tv_suitable).visibility == View.VISIBLE }
        // The widget shows only the first two space-separated words, so "a b c" is expected as "a
        // b".
        assertEquals(almanac.getString("yi").split(" ").take(2).joinToString(" "), text(R.id.tv_suitable))
        assertEquals(almanac.getString("ji").split(" ").take(2).joinToString(" "), text(R.id.tv_taboo))

        // the weather tab caches the city's hours; the widget's next update shows this hour's
        app.waitFor("hours cached") { Kue.instance.sharedPreferences.getString("weather_hour_24", "")!!.startsWith("[") }
        val provider = ComponentName(context, WidgetProvider::class.java)
        // The update action is aimed at the provider with only this widget's id, and idling the
        // main looper runs its onUpdate.
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        shadowOf(Looper.getMainLooper()).idle()
        val hours = app.ask<JSONObject>("/weather/twentyFour", "city_id" to "101010100").getJSONArray("data")
        val hour = (0 until hours.length()).map { hours.getJSONObject(it) }
            .single { it.getString("weather_hour") == SimpleDateFormat("HH:00").format(Date()) }
        assertEquals(hour.getString("temperature") + "°", text(R.id.temperature))
        assertEquals(hour.getString("weather"), text(R.id.weather))
        assertEquals("北京", text(R.id.tv_location))

        // a tap opens the app; a tap on the almanac opens it at the calendar
        while (shadowOf(context).nextStartedActivity != null) Unit
        view.findViewById<View>(R.id.widget_layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(context).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        view.findViewById<View>(R.id.almanac_layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The almanac tap's intent carries the calendar route in its "push" extra.
        assertEquals("/module_calendar/index", shadowOf(context).nextStartedActivity.getStringExtra("push"))
    }

    @Test
    fun emptyCachedListsLeaveTheWidgetBlank() {
        // commit() writes synchronously, so the provider already reads both empty arrays when the
        // widget is created on the next line.
        Kue.instance.sharedPreferences.edit().putString("weather_hour_24", "[]").putString("week_almanac", "[]").commit()
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        val view = widgets.getViewFor(widgets.createWidget(WidgetProvider::class.java, R.layout.app_widget_layout))
        assertEquals("N/A", view.findViewById<TextView>(R.id.temperature).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.tv_suitable).visibility)
    }
}
