/*
 * Drives a home-screen widget that shows the current hour's weather, today's almanac suitable and
 * taboo items, the city and a tip, all read from shared preferences. onUpdate and
 * onAppWidgetOptionsChanged both hand off to updateAllRemoteViews. That method builds one
 * RemoteViews and pushes it to each given widget id. It also attaches two broadcast PendingIntents
 * that target this same provider. onReceive handles those two actions by reporting analytics and
 * starting the main activity, and it forwards a "push" route for the almanac click. onEnabled and
 * onDisabled set the "set_widget" preference to true or false.
 */
package com.cynemex.module.weather.component

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import com.google.gson.Gson
import com.cynemex.module.weather.R
import com.cynemex.module.weather.utils.WeatherResMapper
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import com.zm.common.BaseApplication
import com.zm.common.Kue
import configs.Constants
import data.WeatherModel
import data.WeekAlmanacEntity
import helpers.EventTracker
import java.text.SimpleDateFormat
import java.util.Date

class WidgetProvider : AppWidgetProvider() {

    /**
     * These actions are set on the click intents built in updateAllRemoteViews and are matched
     * again in onReceive, so both places share these constants.
     */
    companion object {
        const val WIDGET_CLICK_ACTION = "widget_click_action"
        const val ALMANAC_WIDGET_CLICK_ACTION = "almanac_widget_click_action"
    }

    @SuppressLint("ShortAlarm")
    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.w("WidgetProvider", "onUpdate")

        // Refreshes exactly the ids the system passed, using the shared rendering path.
        updateAllRemoteViews(context, appWidgetManager, appWidgetIds)
    }

    /**
     * Only logs; nothing is re-rendered for the new ids here.
     */
    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        Log.w("WidgetProvider", "onRestored")
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // super dispatches the standard widget broadcasts to onUpdate, onEnabled and the other
        // callbacks. The custom click actions pass through unchanged to the checks below.
        super.onReceive(context, intent)

        if (intent != null) {
            Log.i("WidgetProvider", "    onReceive     ${intent.action}")
            // A tap anywhere on the widget body arrives here; the analytics event and report are
            // sent before the app is opened.
            if (intent.action == WIDGET_CLICK_ACTION) {
                EventTracker.track(
                    "user_action",
                    listOf(
                        "null",
                        "appwidgt_enter_app",
                        "null",
                        "null"
                    )
                )

               BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "aw_c" )

                // The activity is addressed by a class-name string inside this app's package.
                // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
                // context, not an activity.
                val playIntent = Intent()
                playIntent.component = ComponentName(
                    BaseApplication.getApp().packageName,
                    "com.cynemex.weather.MainActivity"
                )
                playIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                BaseApplication.getApp().startActivity(playIntent)
            } else if (intent.action == ALMANAC_WIDGET_CLICK_ACTION) {
                EventTracker.track(
                    "user_action",
                    listOf(
                        "null",
                        "tc_wight_to_calendar",
                        "null",
                        "null"
                    )
                )
                BigDataReportV2.report(BigDataReportKey.CALENDAR_EN.value, "kj_c" )

                // The route put on the almanac intent in updateAllRemoteViews arrives here. It is
                // copied onto the launch intent only when it is non-null and non-empty, so a
                // missing extra opens the app normally.
                val pushEntry = intent.getStringExtra("push")

                val playIntent = Intent()
                playIntent.component = ComponentName(
                    BaseApplication.getApp().packageName,
                    "com.cynemex.weather.MainActivity"
                )
                playIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                if (pushEntry != null && pushEntry.isNotEmpty()) {
                    playIntent.putExtra("push", pushEntry)
                }
                BaseApplication.getApp().startActivity(playIntent)
            }
        }
    }

    /**
     * Runs when the first instance of this widget is added; the flag lets other code know a widget
     * exists.
     */
    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        Log.w("WidgetProvider", "onEnabled")

        val localSharedPreferences = Kue.instance.sharedPreferences
        val localEdit = localSharedPreferences.edit()
        localEdit.putBoolean("set_widget", true)
        // apply() commits the edit asynchronously and returns without waiting.
        localEdit.apply()

        EventTracker.track(
            "user_action",
            listOf(
                "null",
                "appwidgt_set_success",
                "null",
                "null"
            )
        )

        BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "tj_o" )
    }

    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        Log.w("WidgetProvider", "onAppWidgetOptionsChanged")

        // Only the widget whose options changed is redrawn, wrapped as a one-element id array.
        updateAllRemoteViews(context, appWidgetManager, intArrayOf(appWidgetId))
    }

    private fun updateAllRemoteViews(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        Log.w("WidgetProvider", "updateAllRemoteViews")
        // Any null argument aborts the whole update; the log shows which of the three was null.
        if (context == null || appWidgetManager == null || appWidgetIds == null) {
            Log.w("WidgetProvider", "updateAllRemoteViews return  ${context == null}  ${appWidgetManager == null}  ${appWidgetIds == null}")
            return
        }
        // One RemoteViews instance is filled once and reused for every widget id at the end.
        val views = RemoteViews(context.packageName, R.layout.app_widget_layout)
        // A missing preference becomes "", and the empty check below then skips parsing and takes
        // the N/A branch.
        val weatherData = Kue.instance.sharedPreferences.getString("weather_hour_24", "") ?: ""
        val weatherAlmanacData = Kue.instance.sharedPreferences.getString("week_almanac", "") ?: ""
        // Minutes are fixed to 00 so the key matches an hourly entry; at 14:37 nowHour is "14:00".
        // Both formats use the default locale and time zone.
        val sdf = SimpleDateFormat("HH:00")
        val nowHour = sdf.format(Date())

        val sdf2 = SimpleDateFormat("yyyy-MM-dd")
        val nowDate = sdf2.format(Date())
        val gson = Gson()
        val hourDataList = if (weatherData.isNotEmpty()) gson.fromJson<List<WeatherModel>>(weatherData, WeatherListTypeToken().type) else null
        if (!hourDataList.isNullOrEmpty()) {
            // The index defaults to the last entry, and the loop keeps the last match. With 24
            // entries and "14:00" at position 5 the index is 5; with no match it is 23.
            var index = hourDataList.size - 1
            hourDataList.forEachIndexed { i, weatherModel ->
                if (weatherModel.weather_hour == nowHour) {
                    index = i
                }
            }

            Log.w("WidgetProvider", "updateAllRemoteViews  hourDataList ${hourDataList[index]}")
            // The degree sign is appended to the stored value; a temperature of 21 shows "21°".
            views.setTextViewText(R.id.temperature, "${hourDataList[index].temperature}°")
            views.setTextViewText(R.id.weather, hourDataList[index].weather)
            views.setImageViewResource(
                R.id.img_weather,
                WeatherResMapper.getWeatherIcon(
                    hourDataList[index].weather
                )
            )
        } else {
            Log.w("WidgetProvider", "updateAllRemoteViews  hourDataList is null")
            views.setTextViewText(R.id.temperature, "N/A")
            views.setTextViewText(R.id.weather, "N/A")
            // The icon is requested for an empty weather string, so the mapper decides the
            // fallback image.
            views.setImageViewResource(
                R.id.img_weather,
                WeatherResMapper.getWeatherIcon(
                    ""
                )
            )
        }

        // The almanac goes through the same parse-and-select steps, matched on today's yyyy-MM-dd
        // date instead of the hour.
        val weekAlmanacList = if (weatherAlmanacData.isNotEmpty()) gson.fromJson<List<WeekAlmanacEntity>>(weatherAlmanacData, WeekAlmanacListTypeToken().type) else null
        if (!weekAlmanacList.isNullOrEmpty()) {
            var index = weekAlmanacList.size - 1
            weekAlmanacList.forEachIndexed { i, weatherAlmanac ->
                if (weatherAlmanac.date == nowDate) {
                    index = i
                }
            }
            Log.w("WidgetProvider", "updateAllRemoteViews  weekAlmanac ${weekAlmanacList[index]}")

            // A null or empty yi still shows the field, with the text "无".
            if (weekAlmanacList[index].yi.isNullOrEmpty()) {
                views.setViewVisibility(R.id.tv_suitable, View.VISIBLE)
                views.setTextViewText(R.id.tv_suitable, "无")
            } else {
                views.setViewVisibility(R.id.tv_suitable, View.VISIBLE)
                // Items are space-separated. With three or more items only the first two are
                // shown, so "a b c" shows "a b". With one or two items the full string is shown
                // unchanged.
                val yiListData = weekAlmanacList[index].yi?.split(" ")
                if (yiListData != null && yiListData.size > 2) {
                    views.setTextViewText(R.id.tv_suitable, "${yiListData[0]} ${yiListData[1]}")
                } else {
                    views.setTextViewText(R.id.tv_suitable, weekAlmanacList[index].yi)
                }
            }
            // The taboo field uses the same rules as the suitable field, applied to ji.
            if (weekAlmanacList[index].ji.isNullOrEmpty()) {
                views.setViewVisibility(R.id.tv_taboo, View.VISIBLE)
                views.setTextViewText(R.id.tv_taboo, "无")
            } else {
                views.setViewVisibility(R.id.tv_taboo, View.VISIBLE)
                val jiListData = weekAlmanacList[index].ji?.split(" ")
                if (jiListData != null && jiListData.size > 2) {
                    views.setTextViewText(R.id.tv_taboo, "${jiListData[0]} ${jiListData[1]}")
                } else {
                    views.setTextViewText(R.id.tv_taboo, weekAlmanacList[index].ji)
                }
            }
        } else {
            Log.w("WidgetProvider", "updateAllRemoteViews  weekAlmanacList is null")
            // Without almanac data both fields are hidden rather than shown empty.
            views.setViewVisibility(R.id.tv_suitable, View.GONE)
            views.setViewVisibility(R.id.tv_taboo, View.GONE)
        }

        val cityInfoList = Constants.getCity().split("#")
        // The city is '#'-separated and the second field is displayed ("a#b" shows "b").
        // With fewer than two fields it shows "N/A".
        views.setTextViewText(R.id.tv_location, if (cityInfoList.size > 1) cityInfoList[1] else "N/A")

        // A missing tip preference leaves the text empty.
        views.setTextViewText(
            R.id.weather_tips,
            Kue.instance.sharedPreferences.getString("widget_weather_tips", "") ?: ""
        )

        val intent = Intent(context, WidgetProvider::class.java)
        intent.action = WIDGET_CLICK_ACTION
        // Both PendingIntents use request code 0 and flags 0. They stay distinct only because
        // their actions differ, since Intent.filterEquals compares actions but ignores extras.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)
        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent)

        val almanacIntent = Intent(context, WidgetProvider::class.java)
        almanacIntent.action = ALMANAC_WIDGET_CLICK_ACTION
        almanacIntent.putExtra("push", "/module_calendar/index")
        val almanacPendingIntent = PendingIntent.getBroadcast(context, 0, almanacIntent, 0)
        views.setOnClickPendingIntent(R.id.almanac_layout, almanacPendingIntent)

        // Every id receives the same view content, so all instances show identical data.
        appWidgetIds.forEach { widgetId ->
            appWidgetManager.updateAppWidget(
                widgetId,
                views
            )
        }
    }

    /**
     * Runs after the last instance is removed and clears the flag set in onEnabled.
     */
    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        Log.w("WidgetProvider", "onDisabled")

        val localSharedPreferences = Kue.instance.sharedPreferences
        val localEdit = localSharedPreferences.edit()
        localEdit.putBoolean("set_widget", false)
        localEdit.apply()
    }

    /**
     * Only logs; removing some instances does not change the "set_widget" flag.
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        Log.w("WidgetProvider", "onDeleted")
    }
}
