/*
 * Shows a rewarded video ad once an ad load succeeds. It puts the ad inside the fragment's root
 * layout and registers a reward callback built from this observer.
 */
package com.cynemex.module.weather

import ad.AdViewPool
import ad.repository.AdLoadResult
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.cynemex.module.weather.R

class GoldenEggVideoObserver(
    val wf: WeatherFragment,
    val position: Int, val tag: String, val amount: Int
) : Observer<AdLoadResult> {
    /**
     * A null or failed result does nothing. If showFromAdWorkInfo returns null, the safe call
     * skips registering the reward callback.
     */
    override fun onChanged(result: AdLoadResult?) {
        if (result != null && result.isSuccess()) {
            // requireView throws IllegalStateException when the fragment currently has no view.
            val layout: ConstraintLayout = wf.requireView().findViewById<ConstraintLayout>(R.id.layout)
            AdViewPool.instance.showFromAdWorkInfo(result, layout)?.onReward(GoldenEggRewardCallback(this))
        }
    }
    
}
