/*
 * Extension that signals NEWCOMER true twice over about two seconds. It then resets and fills the
 * newcomer dialog and queues it in the "main" dialog pool.
 */
package com.cynemex.module.weather

import com.jeremyliao.liveeventbus.LiveEventBus
import com.cynemex.module.weather.data.TaskEntity
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolHolder
import kotlinx.coroutines.delay

suspend fun WeatherFragment.showNewcomerDialog(entity: TaskEntity) {
    repeat(2) {
        LiveEventBus.get("NEWCOMER", Boolean::class.java).broadcast(true)
        delay(1000)
    }
    if (newcomerDialog.isAdded) {
        newcomerDialog.dismissAllowingStateLoss()
    }
    // Without a fragment manager it returns after the broadcasts, leaving the dialog unqueued.
    val manager = fragmentManager ?: return
    newcomerDialog.setTaskid(if (newcomerEntranceFlag) "motion" else "notice")
    newcomerDialog.setEntrance(newcomerEntranceFlag)
    // The coin defaults to 5000 when the task has none.
    newcomerDialog.setCoin((entity.coin ?: 5000).toString())
    DialogPoolHolder.get("main").enqueue(
        DialogPool.DialogEntry(
            newcomerDialog,
            "newcomer",
            manager,
            2
        )
    )
}
