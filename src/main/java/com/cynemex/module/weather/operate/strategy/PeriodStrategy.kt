/*
 * Splits each day into fixed windows of popup_interval seconds, counted from local midnight. It
 * tries to show the popup once in each window and stops once the stored shown windows number
 * popup_frequency. start and reschedule run doStart in coroutines. doStart polls awaitForShow
 * until the strategy stops, the window ends (then it waits for the next one), or the checker
 * allows a show. The callbacks handed to doShow either reschedule or record the window in
 * OperateConfigStore, and later runs of doStart check against those records.
 */
package com.cynemex.module.weather.operate.strategy

import androidx.fragment.app.Fragment
import com.cynemex.module.weather.data.OperateConfig
import com.cynemex.module.weather.data.OperateConfigPeriod
import com.cynemex.module.weather.operate.check.ShowCondition
import com.ixrefen.module.weather.operate.OperateConfigStore
import com.zm.common.BaseApplication
import configs.Constants
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Shows the popup once in each period of popup_interval seconds (counted from midnight), in at most
 * popup_frequency periods a day; a period it has shown in is kept in OperateConfigStore.
 */
class PeriodStrategy(
    private val config: OperateConfig,
    private var fragment: Fragment,
    private val checker: ShowCondition,
) : AbstractStrategy() {

    /**
     * The Long multiply keeps large intervals from overflowing Int, e.g. 1800 s gives 1,800,000
     * ms.
     */
    private val periodMillis get() = config.popup_interval * 1000L

    override fun updateFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    override fun start() {
        launch { doStart() }
    }

    /** Waits for the next period. */
    override fun reschedule() {
        launch {
            // Sleeps until the end of the current window. A negative delay returns at once, so a
            // window that has already ended starts the next check immediately.
            delay(currentPeriod().end - System.currentTimeMillis())
            doStart()
        }
    }

    private fun currentPeriod(): OperateConfigPeriod {
        val now = System.currentTimeMillis()
        val midnight = java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.HOUR_OF_DAY, 0)
            set(java.util.Calendar.MINUTE, 0)
            set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 0)
        }.timeInMillis
        // Integer division floors to a whole window. With a 1800 s interval at 09:47, 35,220,000
        // ms past midnight / 1,800,000 = 19, so the window runs 09:30 to 10:00.
        val start = midnight + (now - midnight) / periodMillis * periodMillis
        return OperateConfigPeriod(start, start + periodMillis)
    }

    private suspend fun doStart() {
        val context = fragment.activity ?: BaseApplication.getApp()
        val shown = OperateConfigStore.getShowPeriods(Constants.getOperateUid(), context) ?: emptyList()
        // periodMillis <= 0 returns before currentPeriod, which would otherwise divide by zero.
        if (stopped || periodMillis <= 0 || shown.size >= config.popup_frequency) return
        val period = currentPeriod()
        // A window already recorded as shown is skipped, and the check waits for the next window.
        if (shown.any { it.start == period.start }) {
            reschedule()
            return
        }
        awaitForShow {
            when {
                stopped -> true
                // The window ran out before the checker allowed a show, so the next try moves to
                // the following window.
                System.currentTimeMillis() >= period.end -> {
                    reschedule()
                    true
                }
                checker.isEligible() && isActive -> {
                    doShow(fragment, config, { reschedule() }, {
                        // The period is worked out again when this callback runs, so the stored
                        // start is one the start-match check above compares against.
                        OperateConfigStore.addShowPeriod(Constants.getOperateUid(), currentPeriod(), context)
                    })
                    true
                }
                else -> false
            }
        }
    }
}
