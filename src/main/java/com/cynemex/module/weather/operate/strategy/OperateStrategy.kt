/*
 * Keeps at most one active strategy for the app and picks its type from popup_time_type: 1 gives
 * an interval strategy, 2 a period strategy, and any other value EmptyStrategy. A call made while
 * a strategy exists replaces it only when update is true; otherwise the running strategy continues
 * and the new config is ignored. A lifecycle observer stops and clears the strategy when a
 * fragment it watches is destroyed.
 */
package com.cynemex.module.weather.operate.strategy

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.cynemex.module.weather.data.OperateConfig
import com.cynemex.module.weather.operate.check.ShowCondition
import timber.log.Timber

object OperateStrategy {

    private var currentStrategy: Strategy? = null

    private val observer = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(owner: LifecycleOwner?) {
            Timber.tag("OperateManager").d("strategy stop : $currentStrategy")
            currentStrategy?.stop()
            currentStrategy = null
        }
    }

    fun show(
        config: OperateConfig,
        fragment: Fragment,
        checker: ShowCondition,
        update: Boolean,
    ) {
        Timber.tag("OperateManager").d("strategy : $currentStrategy")
        Timber.tag("OperateManager").d("thread : ${Thread.currentThread()}")
        if (currentStrategy != null) {
            if (update) {
                // Stopping first cancels the old strategy's timers and removes its dialog before
                // the replacement starts.
                currentStrategy?.stop()
                currentStrategy = null
                currentStrategy = when (config.popup_time_type) {
                    1 -> IntervalStrategy(config, fragment, checker)
                    2 -> PeriodStrategy(config, fragment, checker)
                    else -> EmptyStrategy()
                }
                currentStrategy!!.start()
            }
        } else {
            currentStrategy = when (config.popup_time_type) {
                1 -> IntervalStrategy(config, fragment, checker)
                2 -> PeriodStrategy(config, fragment, checker)
                else -> EmptyStrategy()
            }
            currentStrategy!!.start()
        }
        Timber.tag("OperateManager").d("strategy after : $currentStrategy")
        // Removing before adding leaves a single registration on this fragment's lifecycle. The
        // observer is added even when the existing strategy was kept.
        fragment.lifecycle.removeObserver(observer)
        fragment.lifecycle.addObserver(observer)
    }
}
