/*
 * Bridge handler that reads an integer coin amount from the page's JSON payload, passes it to the
 * coin helper with the fragment, and answers the page with a status string.
 */
package com.zm.module.task.component

import androidx.fragment.app.Fragment
import org.json.JSONObject
import wendu.WVJBWebView

class CoinAddHandler(
    private val fragment: Fragment
) : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(p0: Any?, p1: WVJBWebView.WVJBResponseCallback<Any?>?) {
        try {
            // A payload {"coin": 50} yields 50, while a missing or non-integer field throws and
            // the page gets "0".
            val coin = JSONObject(p0.toString()).getInt("coin")
            WVJBWebX5ViewHelper.addCoin(fragment, coin)
            p1?.onResult("1")
        } catch (e: Throwable) {
            p1?.onResult("0")
        }
    }
}
