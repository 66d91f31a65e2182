package com.zm.module.mine.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.cynemex.weather.R
import com.cynemex.weather.component.MainFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zm.common.BaseActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.module.mine.repository.DatabaseManager
import com.zm.module.mine.repository.UserInfoRepository
import configs.Constants
import configs.TokenManager
import data.UserInfoEntity
import service.IMineService

/**
 * The user's account: a tourist account is made for a device that has none.
 */
@Route(path = "/mine/service")
class MineService : IMineService {

    private val repository by lazy {
        UserInfoRepository(LiveEventBus.get("user_info", UserInfoEntity::class.java))
    }

    override fun init(context: Context?) {}

    override fun initUserInfo(): Boolean {
        val user = DatabaseManager.instance().userDatabase().userDao().getUser()
        if (user != null && user.token.isNotEmpty()) {
            updateUserInfo(user)
            return true
        }
        return repository.retryInitTourist()
    }

    override fun setTab(tab: String) {
        val main = BaseActivity.currentActivity()!!.supportFragmentManager.fragments.first { it is MainFragment }
        val navigation = main.requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // as a tap on the tab: the navigation's listener switches to it
        navigation.selectedItemId = navigation.menu.getItem(tab.toInt()).itemId
    }

    companion object {
        /** Makes [user] the current user: its id and token are what the app sends from now on. */
        fun updateUserInfo(user: UserInfoEntity) {
            Constants.userId = user.id.toString()
            Constants.appConfig.setLogin(user.member == 1)
            if (user.token.isNotEmpty()) TokenManager.saveToken(user.token)
        }
    }
}
