/*
 * Closes the shared game ad dialog held by the helper.
 */
package com.zm.module.task.component

class GameAdDialogCloseAction: () -> Unit {
    override fun invoke() {
        WVJBWebX5ViewHelper.gameAdDialog.close()
    }
}
