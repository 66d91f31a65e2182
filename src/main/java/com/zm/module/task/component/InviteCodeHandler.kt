/*
 * Bridge handler that, while an activity is current, binds the stored invite code through the view
 * model, or shows a toast saying the user's invite code is empty.
 */
package com.zm.module.task.component

import com.zm.common.BaseActivity
import com.zm.common.util.ToastUtils
import com.zm.module.task.viewmodel.GameViewModel
import configs.Constants
import wendu.WVJBWebView
import kotlin.reflect.KProperty

class InviteCodeHandler(
    private val viewModelLazy: Lazy<GameViewModel>,
    private val property: KProperty<*>
) : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(p0: Any?, p1: WVJBWebView.WVJBResponseCallback<Any?>?) {
        // With no current activity nothing happens and the page is never answered.
        if (BaseActivity.currentActivity() != null) {
            if (Constants.inviteCode().isNotEmpty()) {
                viewModelLazy.value.bindInviteCode()
                p1?.onResult("1")
            } else {
                ToastUtils.show("用户邀请码为空")
                // Both branches answer "1", and only the toast marks the empty case.
                p1?.onResult("1")
            }
        }
    }
}
