/*
 * Base fragment that holds back loadLazyData until the activity is created and the fragment is
 * marked visible. Either event may come last, so both onActivityCreated and setUserVisibleHint run
 * the same check. initData runs on every onActivityCreated.
 */
package com.cynemex.module.weather.component

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment

abstract class BaseChildFragment : Fragment() {

    /**
     * Set in onAttach; reading it before attach throws.
     */
    lateinit var mContext: Context
    private var activityCreated = false
    private var loaded = false

    // Loads once, as soon as the fragment is visible and its activity has been created.
    private fun lazyLoadIfVisible() {
        if (userVisibleHint && activityCreated && !loaded) {
            loadLazyData()
            // Never reset, so later visibility changes or a new view do not load again.
            loaded = true
        }
    }

    open fun initData() {}

    open fun loadLazyData() {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activityCreated = true
        initData()
        lazyLoadIfVisible()
    }

    override fun onAttach(context: Context) {
        mContext = context
        super.onAttach(context)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        lazyLoadIfVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
