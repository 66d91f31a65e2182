/*
 * Opens a date picker for the web page. It reads "date" from the JSON params, preselects it in a
 * DateChooseDialog, and shows the dialog through the fragment's manager; the chosen solar and
 * lunar dates go back later through the page's "changeHangli" handler.
 */
package com.zm.module.task.component

import androidx.fragment.app.Fragment
import com.google.gson.Gson
import component.calendar.DateChooseDialog
import org.json.JSONObject
import wendu.WVJBWebView

class DateChooseHandler<T, R>(private val webView: WVJBWebView, private val fragment: Fragment) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(params: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            var data = params.toString()
            val json = JSONObject(data)
            var date = json.getString("date")
            val dialog = DateChooseDialog.create()
            dialog.date = date
            dialog.setConfirmCallback { type, year, month, day, lYear, lMonth, lDay ->
                val map = mapOf("type" to type.toString(), "solarDate" to "$year-$month-$day", "lunarDate" to "$lYear-$lMonth-$lDay")
                webView.callHandler("changeHangli", Gson().toJson(map))
            }
            fragment.fragmentManager?.let { dialog.show(it, "dateChooseDialog") }
            // Answers "1" as soon as the dialog is set up, before any choice is made; malformed
            // JSON or a missing "date" ends in the catch and answers "0".
            callback.onResult("1")
        }catch (e:Exception) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
