/*
 * Bridge handler for the end of a game. It parses the payload into the helper's shared params,
 * then either reports the finished level to the view model or runs the game-coin helper with no
 * entity.
 */
package com.zm.module.task.component

import androidx.fragment.app.Fragment
import com.zm.module.task.viewmodel.GameViewModel
import org.json.JSONObject
import wendu.WVJBWebView
import kotlin.reflect.KProperty

class GameResultHandler(
    private val viewModelLazy: Lazy<GameViewModel>,
    private val property: KProperty<*>,
    private val fragment: Fragment,
    private val webView: WVJBWebView
) : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(p0: Any?, p1: WVJBWebView.WVJBResponseCallback<Any?>?) {
        try {
            WVJBWebX5ViewHelper.params = JSONObject(p0.toString())
            // getBoolean throws when isSuccess is absent, so neither branch runs and the page gets
            // "0"; {"isSuccess": true, "level": 2} calls onGameSuccess(2).
            if (WVJBWebX5ViewHelper.params.getBoolean("isSuccess")) {
                viewModelLazy.value.onGameSuccess(WVJBWebX5ViewHelper.params.getInt("level"))
            } else {
                // The failure branch never reads level, so a payload without it still answers "1".
                WVJBWebX5ViewHelper.handleGameCoin(fragment, null, viewModelLazy.value, webView)
            }
            p1?.onResult("1")
        } catch (e: Throwable) {
            p1?.onResult("0")
        }
    }
}
