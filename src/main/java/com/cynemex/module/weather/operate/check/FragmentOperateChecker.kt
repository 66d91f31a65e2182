/*
 * Decides whether a fragment is in a state where a popup may be shown, by chaining activity,
 * lifecycle and visibility checks and logging each result under the "OperateChecker" tag. canShow
 * delegates to isEligible, so both interfaces answer with the same rule.
 */
package com.cynemex.module.weather.operate.check

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.zm.common.util.DialogChecker
import timber.log.Timber

class FragmentOperateChecker(private val fragment: Fragment) : ShowCondition,
    DialogChecker {
    private fun logCheck(condition: Boolean, name: String): Boolean {
        Timber.tag("OperateChecker").d("$name = $condition")
        return condition
    }

    override fun isEligible(): Boolean {
        // Each step uses &&, so once a check fails, the later checks are neither evaluated nor
        // logged.
        var result = logCheck(fragment.activity != null, "activity")
        result = result && logCheck(
            fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED),
            "currentState"
        )
        result = result && logCheck(
            fragment.activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true,
            "activity currentState"
        )
        result = result && logCheck(fragment.isVisible, "isVisible")
        // A fragment with no parent fails here, because a null parent makes the comparison with
        // true false.
        result = result && logCheck(
            fragment.parentFragment?.isVisible == true,
            "parentFragment isVisible"
        )
        Timber.tag("OperateChecker").d("--------------------log over ---------------")
        return result
    }

    override fun canShow(): Boolean = isEligible()
}
