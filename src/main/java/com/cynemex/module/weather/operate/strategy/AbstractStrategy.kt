/*
 * Base for popup strategies: each instance owns one OperateDialog, fills it from an OperateConfig
 * and queues it in the "main" dialog pool instead of showing it directly. Subclasses time their
 * work on the inherited main-thread scope, poll with awaitForShow, and pass dismiss and show
 * callbacks that the dialog's listeners relay back. stop cancels that scope, marks the strategy
 * stopped and removes the dialog.
 */
package com.cynemex.module.weather.operate.strategy

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import com.cynemex.module.weather.data.OperateConfig
import com.ixrefen.module.weather.operate.OperateDialog
import com.cynemex.module.weather.operate.check.FragmentOperateChecker
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

abstract class AbstractStrategy : Strategy, CoroutineScope by MainScope() {


    var stopped = false
    /**
     * One dialog per strategy, reused by every doShow, so each call overwrites the settings of the
     * one before.
     */
    private val dialog = OperateDialog.newInstance()

    // Polls [method] every [time] ms until it returns true or the scope is no longer active.
    suspend fun awaitForShow(time: Long = 1000L, method: () -> Boolean = { false }) {
        while (isActive) {
            // The wait comes first, so method is first checked time ms after the call.
            delay(time)
            if (method()) {
                return
            }
        }
    }

    fun doShow(
        fragment: Fragment,
        config: OperateConfig,
        dismiss: () -> Unit = {},
        show: () -> Unit = {},
    ) {
        val dialogPoolHolder = DialogPoolHolder.get("main")
        dialog.coin = config.coin
        dialog.adPos = config.ad_pos
        dialog.url = config.url
        dialog.popType = config.pop_type
        dialog.popStyle = config.pop_style
        dialog.popId = config.pop_id.toString()
        dialog.closeBtn = config.close_btn ?: 0
        // Only close_btn 1 makes the dialog cancelable; a null close_btn counts as 0.
        dialog.isCancelable = dialog.closeBtn == 1
        dialog.pic = config.pic
        dialog.dismissListener = DismissListener(dismiss, show)
        dialog.showListener = ShowListener(dismiss, show)
        dialogPoolHolder.enqueue(
            DialogPool.DialogEntry(
                dialog,
                "OperateDialog",
                fragment.childFragmentManager,
                100,
                FragmentOperateChecker(fragment)
            )
        )
    }

    abstract fun reschedule()

    override fun stop() {
        // After cancel, anything launched on this scope runs nothing, so a stopped strategy cannot
        // be restarted.
        cancel()
        stopped = true
        dialog.run {
            fragmentManager?.apply {
                if (isAdded) {
                    val trans = beginTransaction()
                    trans.remove(this@run)
                    // Allowing state loss lets the removal go through even after the host has
                    // saved its state.
                    trans.commitAllowingStateLoss()
                }
            }
        }
    }

    class DismissListener(
        private val dismiss: () -> Unit,
        private val show: () -> Unit,
    ) : DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface?) {
            dismiss()
        }
    }

    class ShowListener(
        private val dismiss: () -> Unit,
        private val show: () -> Unit,
    ) : DialogInterface.OnShowListener {
        override fun onShow(dialog: DialogInterface?) {
            show()
        }
    }
}
