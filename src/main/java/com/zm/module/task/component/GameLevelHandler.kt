/*
 * Bridge handler that parses the payload as JSON, stores it in the helper's shared params field,
 * and reports its integer "level" to the view model.
 */
package com.zm.module.task.component

import com.zm.module.task.viewmodel.GameViewModel
import org.json.JSONObject
import wendu.WVJBWebView
import kotlin.reflect.KProperty

class GameLevelHandler(
    private val viewModelLazy: Lazy<GameViewModel>,
    private val property: KProperty<*>
) : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(p0: Any?, p1: WVJBWebView.WVJBResponseCallback<Any?>?) {
        try {
            // params is shared state that the game-result handler also overwrites, so it holds the
            // latest payload from either handler.
            WVJBWebX5ViewHelper.params = JSONObject(p0.toString())
            // {"level": 3} calls onGameLevel(3), while a missing level throws after params was
            // already replaced, and the page gets "0".
            viewModelLazy.value.onGameLevel(WVJBWebX5ViewHelper.params.getInt("level"))
            p1?.onResult("1")
        } catch (e: Throwable) {
            p1?.onResult("0")
        }
    }
}
