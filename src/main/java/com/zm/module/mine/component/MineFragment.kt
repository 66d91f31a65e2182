/*
 * Shows the current user's nickname, login state and coin count, and routes the page's entries.
 * The account entries go to the account center for a member and to login otherwise, decided by the
 * flag the last loaded user set. A post on the user_info bus, a coin info change and each return
 * to the tab all reload the user from the repository.
 */
package com.zm.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.cynemex.weather.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.BaseFragment
import com.zm.module.mine.repository.UserInfoRepository
import data.UserInfoEntity
import kotlinx.android.synthetic.main.fragment_mine.*
import livedata.CoinInfoLiveData

/**
 * The mine tab: the user (a tourist until signed in) with the coin balance, and the account's pages.
 */
@Route(path = "/module_mine/index")
class MineFragment : BaseFragment() {

    private val repository by lazy { UserInfoRepository(LiveEventBus.get("user_info", UserInfoEntity::class.java)) }
    /**
     * Starts false, so the account entries open login until a loaded user with member 1 says
     * otherwise.
     */
    private var member = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_mine, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listOf(tv_mine_nickname, tv_mine_state, tv_mine_center).forEach { entry ->
            entry.setOnClickListener { router.navigate(if (member) "/module_mine/index/mycenter" else "/module_mine/index/login") }
        }
        mapOf(
            tv_mine_message to "/module_mine/index/message",
            tv_mine_setting to "/module_mine/index/setting",
            tv_mine_widget to "/module_mine/index/widget",
            tv_mine_feedback to "/module_mine/index/feedback_send",
            tv_mine_agreement to "/module_mine/index/agreement",
            tv_mine_secrets to "/module_mine/index/secrets",
            tv_mine_record to "/module_mine/index/record",
            tv_mine_about to "/module_mine/index/about",
        ).forEach { (entry, path) -> entry.setOnClickListener { router.navigate(path) } }
        // Both observers only trigger a reload; the values they carry are not used, the
        // repository's answer is.
        LiveEventBus.get("user_info", UserInfoEntity::class.java).observe(viewLifecycleOwner, Observer { loadUser() })
        CoinInfoLiveData.observe(viewLifecycleOwner, Observer { loadUser() })
    }

    /**
     * Reloads each time the tab shows again, on top of the two observers.
     */
    override fun onVisible() = loadUser()

    private fun loadUser() {
        // Each call adds a new observer on the returned LiveData, bound to the view's lifecycle; a
        // null user leaves the screen and the member flag as they were.
        repository.getUserInfo().observe(viewLifecycleOwner, Observer { user ->
            if (user == null) return@Observer
            // Any member value other than 1 counts as a tourist, e.g. 0 shows the tourist hint and
            // sends account taps to login.
            member = user.member == 1
            tv_mine_nickname.text = user.nickname
            tv_mine_state.text = if (member) "已登录" else "游客，点击登录"
            tv_mine_coin.text = "${user.coin} 金币"
        })
    }
}
