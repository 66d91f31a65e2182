/*
 * Closes the jump ad through the helper's view model.
 */
package com.zm.module.task.component

class JumpAdDialogCloseAction: () -> Unit {
    override fun invoke() {
        WVJBWebX5ViewHelper.helper.jumpAdViewModel.close()
    }
}
