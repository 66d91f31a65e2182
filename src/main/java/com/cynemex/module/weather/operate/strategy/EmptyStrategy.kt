package com.cynemex.module.weather.operate.strategy

import androidx.fragment.app.Fragment

/** A config of an unknown popup_time_type: the popup never shows. */
class EmptyStrategy : Strategy {
    override fun start() {}

    override fun stop() {}

    override fun updateFragment(fragment: Fragment) {}
}
