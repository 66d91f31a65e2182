/*
 * Binds two switches to boolean keys in Kue's shared preferences. Each switch shows its stored
 * value, or true when none is stored, and every change is written back at once, so readers of
 * ring_open and vibrate_open see the user's choice.
 */
package com.zm.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.cynemex.weather.R
import com.zm.common.BaseFragment
import com.zm.common.Kue
import kotlinx.android.synthetic.main.fragment_system_setting.*

/**
 * The settings the app reads: the ring and the vibration of its buttons and rewards (RingUtils).
 */
@Route(path = "/module_mine/index/setting")
class SystemSettingFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_system_setting, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val prefs = Kue.instance.sharedPreferences
        mapOf(sw_ring to "ring_open", sw_vibrate to "vibrate_open").forEach { (switch, key) ->
            switch.isChecked = prefs.getBoolean(key, true)
            // apply writes to disk in the background, but the in-memory preferences hold the new
            // value at once.
            switch.setOnCheckedChangeListener { _, on -> prefs.edit().putBoolean(key, on).apply() }
        }
    }
}
