/*
 * Reward step for the game ad: it may add a level, then notifies the page and dismisses the shared
 * dialog.
 */
package com.zm.module.task.component

import com.zm.module.task.viewmodel.GameViewModel
import wendu.WVJBWebView

class GameAdRewardAction(private val model: GameViewModel, private val view: WVJBWebView): () -> Unit {
    override fun invoke() {
        val helper = WVJBWebX5ViewHelper
       // Reads the params last stored on the helper; getBoolean and getInt throw if those keys are
       // absent.
       if( helper.params.getBoolean("isSuccess")){
           model.addLevel(helper.params.getInt("level"))
       }
        view.callHandler("gameDoubleCallback")
        helper.gameAdDialog.dismissAllowingStateLoss()
    }
}
