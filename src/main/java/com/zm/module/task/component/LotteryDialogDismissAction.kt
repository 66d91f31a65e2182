/*
 * Dismiss step for the lottery dialog: it tracks an extra-video event for type 2, notifies the
 * page, then dismisses the shared dialog.
 */
package com.zm.module.task.component

import helpers.EventTracker
import wendu.WVJBWebView

class LotteryDialogDismissAction (private val type: Int, private val view: WVJBWebView): () -> Unit {
    override fun invoke() {
        if (type == 2) {
            EventTracker.track("user_action", listOf("lottery", "extra_video_play_success", "null", "null"))
        }
        view.callHandler("lotteryAdCallback")
        val helper = WVJBWebX5ViewHelper
        // The isAdded check skips the dismiss when the dialog is not attached.
        if (helper.lotteryDialog.isAdded) {
            helper.lotteryDialog.dismissAllowingStateLoss()
        }
    }
}
