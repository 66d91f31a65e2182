/*
 * Bridge handler that passes the raw payload string, the view model, the response callback and the
 * web view to the helper's game-action logic.
 */
package com.zm.module.task.component

import androidx.fragment.app.Fragment
import com.zm.module.task.viewmodel.GameViewModel
import wendu.WVJBWebView
import kotlin.reflect.KProperty

class GameActionHandler(
    private val fragment: Fragment,
    private val viewModelLazy: Lazy<GameViewModel>,
    private val property: KProperty<*>,
    private val webView: WVJBWebView
) : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(p0: Any?, p1: WVJBWebView.WVJBResponseCallback<Any?>?) {
        try {
            // The callback is passed on to the helper and is also answered here, so the page gets
            // "1" after the helper returns and "0" if anything throws.
            WVJBWebX5ViewHelper.handleGameAction(fragment, p0.toString(), viewModelLazy.value, p1!!, webView)
            p1?.onResult("1")
        } catch (e: Throwable) {
            p1?.onResult("0")
        }
    }
}
