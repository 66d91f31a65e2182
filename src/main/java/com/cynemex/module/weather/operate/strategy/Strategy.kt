package com.cynemex.module.weather.operate.strategy

import androidx.fragment.app.Fragment

/** When an operation popup shows. */
interface Strategy {
    fun start()

    fun stop()

    /** The page the popup shows over. */
    fun updateFragment(fragment: Fragment)
}
