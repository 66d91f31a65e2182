/*
 * Watches ad load results and, only when a result reports success, builds the ad view inside the
 * given group and passes it to the web view helper for display.
 */
package com.zm.module.task.component

import ad.AdViewPool
import ad.repository.AdLoadResult
import android.view.ViewGroup
import androidx.lifecycle.Observer

class AdResultObserver(private val group: ViewGroup): Observer<AdLoadResult> {
    override fun onChanged(result: AdLoadResult?) {
        result?.apply {
            if(this.isSuccess()) {
                WVJBWebX5ViewHelper.helper.showAd(
                    AdViewPool.instance.showFromAdWorkInfo(result, group)
                )
            }
        }
    }

}
