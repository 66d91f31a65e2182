/*
 * Base for activities that show router pages as fragments in one container. It keeps a static
 * reference to the activity most recently created or resumed, so the router can reach it. Back
 * goes first to the top page, then pops the fragment back stack, and reaches the system only when
 * the stack is empty; key presses also go to the top page first.
 */
package com.zm.common

import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

/**
 * Hosts the pages the router opens, one fragment stack in [containerId], and hands Back and key
 * presses to the page on top.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * The view id where the router adds or replaces pages; topPage reads the fragment found there.
     */
    abstract val containerId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = this
    }

    override fun onResume() {
        super.onResume()
        current = this
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the reference only when it still points here, so a newer activity that resumed
        // before this one was destroyed stays current.
        if (current === this) current = null
    }

    private fun topPage(): BaseFragment? =
        supportFragmentManager.findFragmentById(containerId) as? BaseFragment

    override fun onBackPressed() {
        if (topPage()?.onBackPressed() == true) return
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (topPage()?.onKeyDown(keyCode, event) == true) return true
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        private var current: BaseActivity? = null

        @JvmStatic
        fun currentActivity(): BaseActivity? = current

        /**
         * Throws IllegalStateException when no activity is current, while currentActivity returns
         * null instead.
         */
        @JvmStatic
        val activity: FragmentActivity
            get() = current ?: throw IllegalStateException("no activity")
    }
}
