/*
 * Runs when the jump-ad dialog fires: it copies the stored level into the game model, calls the
 * stored page callback, then dismisses the shared dialog.
 */
package com.zm.module.task.component

import com.zm.module.task.viewmodel.GameViewModel
import wendu.WVJBWebView

/**
 * 跳转广告弹窗：设置关卡、回调 H5 并关闭弹窗
 */
class JumpAdDialogAction(private val model: GameViewModel, private val view: WVJBWebView) : Function0<Unit> {
    override fun invoke() {
        model.level = WVJBWebX5ViewHelper.args.getInt("level")
        view.callHandler(WVJBWebX5ViewHelper.args.getString("callBack"))
        WVJBWebX5ViewHelper.jumpAdDialog.dismissAllowingStateLoss()
    }
}
