/*
 * Reacts to a floating red packet ad load result by showing the ad in the fragment's layout
 * container and wiring its reward and skip callbacks. Both callbacks hide the left and right
 * floating ad views and close the big red packet dialog if it is open. Only a reward also credits
 * the coin and records success. adType selects the reporting branch and the value written to the
 * fragment's bigRedDialogFlag.
 */
package com.cynemex.module.weather

import ad.AdViewPool
import ad.repository.AdLoadResult
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import helpers.EventTracker
import utils.ReportUtils

class FloatRedAdObserver(private val weatherFragment: WeatherFragment, private val adType: Int) :
    Observer<AdLoadResult?> {
    override fun onChanged(value: AdLoadResult?) {
        // Null or failed results are ignored, leaving the floating views and the dialog as they
        // were.
        if (value != null && value.isSuccess()) {
            val adView = weatherFragment.requireView().findViewById<ConstraintLayout>(R.id.layout)
            // A null wrapper means no callbacks are attached and nothing is hidden.
            val adViewWrap = AdViewPool.instance.showFromAdWorkInfo(value, adView)
            adViewWrap?.onReward {
                // The fragment's view can be null by the time the callback runs; the safe calls
                // then skip the update instead of throwing.
                weatherFragment.view?.findViewById<FrameLayout>(R.id.float_ad_left_view)
                    ?.visibility = View.GONE
                weatherFragment.view?.findViewById<FrameLayout>(R.id.float_ad_right_view)
                    ?.visibility = View.GONE
                if (weatherFragment.bigFloatRedDialog.isAdded) {
                    weatherFragment.bigFloatRedDialog.dismissAllowingStateLoss()
                }
                // The coin comes from the first list entry, or is 0 when any part of that chain is
                // missing.
                weatherFragment.viewModelOf
                    .addFloatRedPackage(
                        0, 0,
                        weatherFragment.viewModelOf.floatRedPackageListLiveData.value
                            ?.list?.get(0)?.coin ?: 0
                    )
                // adType 0 reports small red packet video success and sets the flag to true; any
                // other value tracks the big red packet video and sets the flag to false.
                if (adType == 0) {
                    weatherFragment.bigRedDialogFlag = true
                    ReportUtils.reportFloatSmallRedVideoSuccess(1)
                } else {
                    weatherFragment.bigRedDialogFlag = false
                    EventTracker.track(
                        "user_action",
                        listOf("null", "float_big_redbag1_video_play_success", "null", "null")
                    )
                    BigDataReportV2.report(
                        BigDataReportKey.FLOAT_RED_EN.value, "dvd_o"
                    )
                }
            }
            // Skipping hides the floating views and closes the dialog but credits nothing.
            adViewWrap?.onAdVideoSkip {
                weatherFragment.view?.findViewById<FrameLayout>(R.id.float_ad_left_view)
                    ?.visibility = View.GONE
                weatherFragment.view?.findViewById<FrameLayout>(R.id.float_ad_right_view)
                    ?.visibility =
                    View.GONE
                if (weatherFragment.bigFloatRedDialog.isAdded) {
                    weatherFragment.bigFloatRedDialog.dismissAllowingStateLoss()
                }
            }
        }
    }

}
