package com.cynemex.weather.component

import android.content.Context

import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseActivity

import service.OnBottomNavigationSelected

@Route(path = "/main/service")
class MainService : OnBottomNavigationSelected {
    override fun init(context: Context?) {
    }

    override fun selectTabByPath(path: String): Fragment? {
        val activity = BaseActivity.currentActivity()
        if (activity != null) {
            for (fragment in activity.supportFragmentManager.fragments) {
                if (fragment is MainFragment) {
                    return fragment.selectTabByPath(path)
                }
            }
        }
        return null
    }

    override fun getFragmentForPath(path: String): Fragment? {
        val activity = BaseActivity.currentActivity()
        if (activity != null) {
            for (fragment in activity.supportFragmentManager.fragments) {
                if (fragment is MainFragment) {
                    return fragment.getFragmentForPath(path)
                }
            }
        }
        return null
    }
}
