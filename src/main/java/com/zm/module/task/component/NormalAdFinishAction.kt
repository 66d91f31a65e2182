/*
 * Stateless action that tells the shared normal ad dialog to finish its ad.
 */
package com.zm.module.task.component

object NormalAdFinishAction : Function0<Unit> {
    override fun invoke() {
        WVJBWebX5ViewHelper.normalAdDialog.finishAd()
    }
}
