/*
 * Acts on an ad step code: 3 or 5 finishes the shared ad; 6 sends the code to the page handler
 * named adType and refreshes the model if present; other codes, such as 4, do nothing.
 */
package com.zm.module.task.component

import com.zm.module.task.viewmodel.GameViewModel
import wendu.WVJBWebView

class NormalAdStepAction(
    private val code: Int,
    private val view: WVJBWebView,
    private val adType: String,
    private val model: GameViewModel?
) : Function0<Unit> {
    override fun invoke() {
        if (code == 3 || code == 5) {
            WVJBWebX5ViewHelper.normalAdDialog.finishAd()
        } else if (code == 6) {
            view.callHandler(adType, code)
            model?.refresh()
        }
    }
}
