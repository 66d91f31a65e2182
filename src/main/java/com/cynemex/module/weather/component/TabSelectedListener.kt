/*
 * Reports tab selections: each one sends an EventTracker event and a BigDataReportV2 event keyed
 * by the tab position, so position 3 gives "15day_detail_show_3" and "15dy_3_c". Reselect and
 * unselect do nothing.
 */
package com.cynemex.module.weather.component

import com.google.android.material.tabs.TabLayout
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import helpers.EventTracker

class TabSelectedListener : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            EventTracker.track("user_action", listOf("null","15day_detail_show_" + tab.position,"null","null"))
            BigDataReportV2.report(BigDataReportKey.WEATHER_EN.value, "15dy_" +(tab.position)+"_c" )
        }

    }
}
