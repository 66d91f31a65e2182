/*
 * Shows a dialog with a coin amount and a close control. The setters only store values. Call
 * setCoin before the view is created: onViewCreated reads coin once, so a later call won't change
 * the text on screen.
 */
package com.cynemex.module.weather.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cynemex.module.weather.R

/**
 * The newcomer red packet: the coins a new user is given, shown once from the weather tab.
 */
class NewcomerDialog : DialogFragment() {

    private var taskId = ""
    private var entrance = false
    private var coin = ""

    fun setTaskid(taskId: String) {
        this.taskId = taskId
    }

    fun setEntrance(entrance: Boolean) {
        this.entrance = entrance
    }

    fun setCoin(coin: String) {
        this.coin = coin
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_newcomer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When setCoin was never called, the text shows only the "金币" suffix.
        view.findViewById<TextView>(R.id.tv_newcomer_coin).text = "${coin}金币"
        // dismissAllowingStateLoss lets the close button work even after the host has saved its
        // state, where dismiss() would throw.
        view.findViewById<View>(R.id.tv_newcomer_close).setOnClickListener { dismissAllowingStateLoss() }
    }
}
