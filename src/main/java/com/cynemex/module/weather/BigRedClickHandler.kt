/*
 * Handles a tap on the big floating red packet, with repeat taps filtered by a timestamp kept in
 * shared preferences. An accepted tap is logged to both trackers. It then either asks the fragment
 * to load a rewarded video, or closes the dialog and credits the first package's coin directly.
 */
package com.cynemex.module.weather

import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import com.zm.common.Kue
import helpers.EventTracker
import service.weather.FloatRedPackage
import service.weather.FloatRedPackageList

class BigRedClickHandler(
    private val floatRedPackages: List<FloatRedPackage>,
    private val weatherFragment: WeatherFragment,
    private val mFloatRedPackageList: FloatRedPackageList?
) : () -> Unit {
    override fun invoke() {
        // The timestamp defaults to 0 when none is stored, so the first tap always passes the
        // 5-second check.
        val time = Kue.instance.sharedPreferences.getLong("float_red_click_time", 0)
        // Ignore clicks within 5 seconds of the previous one
        if (System.currentTimeMillis() - time > 5000) {
            val editor = Kue.instance.sharedPreferences.edit()
            // The timestamp is stored before any other work, so a second tap within 5 seconds is
            // dropped even while the first is still being handled.
            editor.putLong("float_red_click_time", System.currentTimeMillis())
            editor.apply()
            EventTracker.track(
                "user_action",
                listOf("null", "float_big_redbag1_click", "null", "null")
            )
            BigDataReportV2.report(BigDataReportKey.FLOAT_RED_EN.value, "dhb_c")
            // Only the first package decides the path, so an empty list throws here; a video_state
            // of 1 routes to the video ad.
            if (floatRedPackages[0].video_state == 1) {
                weatherFragment.callLoadFloatRedVideoAd(1)
            } else {
                if (weatherFragment.bigFloatRedDialog.isAdded) {
                    weatherFragment.bigFloatRedDialog
                        .dismissAllowingStateLoss()
                }
                // The coin falls back to 0 when the live data, its list or its first entry is
                // missing.
                weatherFragment.viewModelOf.addFloatRedPackage(
                    0,
                    0,
                    weatherFragment.viewModelOf.floatRedPackageListLiveData.value?.list
                        ?.get(0)
                        ?.coin ?: 0
                )
            }
        }
    }

}
