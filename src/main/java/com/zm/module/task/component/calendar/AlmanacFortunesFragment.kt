/*
 * Hosts the almanac and fortune pages as two child fragments in one container, switched by a
 * two-tab header. onActivityCreated picks the starting child from the "tab" argument, styles the
 * header and places that child. Header taps reach onClick, which reports analytics and calls
 * switchTab to restyle the header, hide the previous child and show the new one. switchTab takes
 * selectedTab's old value as the child to hide, so onClick updates selectedTab only afterwards.
 */
package com.zm.module.task.component.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import com.zm.common.BaseFragment
import com.zm.module.task.R

import helpers.EventTracker

@Route(path = "/module_task/almanac_fortunes")
class AlmanacFortunesFragment : BaseFragment(), View.OnClickListener {

    /**
     * Index 0 is the almanac page and 1 the fortune page, the same values used by selectedTab and
     * the "tab" argument. The empty Bundles keep arguments non-null, which the url injectors for
     * these fragments require.
     */
    private val fragments: List<Fragment> = listOf(
        AlmanacFragment().apply { arguments = Bundle() },
        FortuneFragment().apply { arguments = Bundle() }
    )

    private var selectedTab = 0

    /**
     * index must be 0 or 1. The selected label turns white, the other turns color_8BE2FF, and only
     * the selected underline is visible. Any other index skips the styling and then throws when
     * fragments is indexed.
     */
    private fun switchTab(lastFragment: Int, index: Int) {
        when (index) {
            0 -> {
                requireView().findViewById<TextView>(R.id.tv_almanac)
                    .setTextColor(resources.getColor(R.color.white))
                requireView().findViewById<TextView>(R.id.tv_fortunes)
                    .setTextColor(resources.getColor(R.color.color_8BE2FF))
                requireView().findViewById<View>(R.id.tabline_almanac).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.tabline_fortunes).visibility = View.INVISIBLE
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.tv_almanac)
                    .setTextColor(resources.getColor(R.color.color_8BE2FF))
                requireView().findViewById<TextView>(R.id.tv_fortunes)
                    .setTextColor(resources.getColor(R.color.white))
                requireView().findViewById<View>(R.id.tabline_almanac).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.tabline_fortunes).visibility = View.VISIBLE
            }
        }

        val ft: FragmentTransaction = childFragmentManager.beginTransaction()
        val fragment: Fragment = fragments[index]
        ft.hide(fragments[lastFragment])

        // Only the child not chosen at start can be unadded here, on its first switch. For
        // example, starting on tab 0, the first tap on fortunes adds fragments[1], and later
        // switches just hide and show.
        if (!fragment.isAdded) {
            ft.add(R.id.almanac_fortunes_pager, fragment)
        }
        ft.show(fragment).commitAllowingStateLoss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only a "tab" argument of 1 selects fortune; a missing key reads as 0. The header is
        // restyled only for tab 1, so tab 0 relies on the layout's initial styling.
        var fragment: Fragment = fragments[0]
        selectedTab = 0
        arguments?.let {
            if (it.getInt("tab") == 1) {
                requireView().findViewById<TextView>(R.id.tv_almanac)
                    .setTextColor(resources.getColor(R.color.color_8BE2FF))
                requireView().findViewById<TextView>(R.id.tv_fortunes)
                    .setTextColor(resources.getColor(R.color.white))
                requireView().findViewById<View>(R.id.tabline_almanac).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.tabline_fortunes).visibility = View.VISIBLE
                fragment = fragments[1]
                selectedTab = 1
            }
        }
        // replace inserts just the starting child; the other one stays unadded until switchTab
        // adds it.
        childFragmentManager.beginTransaction().replace(R.id.almanac_fortunes_pager, fragment)
            .show(fragment).commit()
        requireView().findViewById<ImageView>(R.id.tv_back).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_almanac).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_fortunes).setOnClickListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_almanac_fortunes, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Tapping the tab that is already selected returns before any tracking or switching.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back -> {
                router.back()
            }
            R.id.tv_almanac -> {
                if (selectedTab == 0) {
                    return
                }
                EventTracker.track(
                    "user_action",
                    listOf("null", "tc_huangli_click", "null", "null")
                )
                BigDataReportV2.report(BigDataReportKey.CALENDAR_EN.value, "hlh5_c")
                switchTab(selectedTab, 0)
                selectedTab = 0
            }
            R.id.tv_fortunes -> {
                if (selectedTab == 1) {
                    return
                }
                EventTracker.track(
                    "user_action",
                    listOf("null", "tc_yunshi_click", "null", "null")
                )
                BigDataReportV2.report(BigDataReportKey.CALENDAR_EN.value, "ysh5_c")
                switchTab(selectedTab, 1)
                selectedTab = 1
            }
        }
    }

}
