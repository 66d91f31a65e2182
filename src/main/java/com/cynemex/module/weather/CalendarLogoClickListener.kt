/*
 * Click handler for the calendar logo. It records the click with both trackers, then looks up the
 * main navigation service through the router and switches to the calendar tab path.
 */
package com.cynemex.module.weather

import android.view.View
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import com.zm.common.router.Router
import helpers.EventTracker
import service.OnBottomNavigationSelected

object CalendarLogoClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        EventTracker.track(
            "user_action",
            listOf("null", "mainmenu_calendar_logo_click", "null", "null")
        )
        BigDataReportV2.report(BigDataReportKey.CALENDAR_EN.value, "mrl_c")
        // A failed lookup or cast is only printed, so the click is still tracked but the tab stays
        // unchanged.
        try {
            val onBottomNavigationSelected =
                Router.getService("/main/service") as OnBottomNavigationSelected
            onBottomNavigationSelected.selectTabByPath("/module_calendar/index")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
