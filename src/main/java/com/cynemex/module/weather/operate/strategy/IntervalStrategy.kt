/*
 * Shows the operate popup on a repeating interval. start waits five seconds, then doStart polls
 * the show condition once a second and queues the dialog as soon as it is eligible. Dismissing the
 * dialog reschedules doStart after popup_interval seconds, and each show is recorded. The cycle
 * therefore ends once the stored show count reaches popup_frequency.
 */
package com.cynemex.module.weather.operate.strategy

import androidx.fragment.app.Fragment
import com.cynemex.module.weather.data.OperateConfig
import com.ixrefen.module.weather.operate.OperateConfigStore
import com.cynemex.module.weather.operate.check.ShowCondition
import com.zm.common.BaseApplication
import configs.Constants
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

class IntervalStrategy(
    private val config: OperateConfig,
    private var fragment: Fragment,
    private val checker: ShowCondition,
) : AbstractStrategy() {


    override fun reschedule() {
        launch {
            // popup_interval is in seconds, so a value of 30 gives a 30000 ms wait.
            delay(config.popup_interval * 1000L)
            doStart()
        }
    }

    override fun updateFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    override fun start() {
        launch {
            delay(5000L)
            doStart()
        }
    }

    suspend fun doStart() {
        val operateConfigStore = OperateConfigStore
        val id = Constants.getOperateUid()
        val showCount = operateConfigStore.getShowCount(id, fragment.activity ?: BaseApplication.getApp())
        Timber.tag("OperateManager").d("$this : show")
        if (stopped) {
            return
        }
        // With popup_frequency 3 and a stored count of 3, nothing is queued and no reschedule
        // happens, which ends the cycle.
        if (showCount < config.popup_frequency) {
            awaitForShow {
                if (stopped) {
                    true
                } else if (checker.isEligible() && isActive) {
                    doShow(fragment, config, { reschedule() }, {
                        OperateConfigStore.recordShow(
                            Constants.getOperateUid(),
                            fragment.activity ?: BaseApplication.getApp()
                        )
                    })
                    true
                } else {
                    false
                }
            }
        }
    }
}
