/*
 * Offers WeChat sign-in, which hands the authorization code to the repository, or a jump to phone
 * login. It watches LoginLiveData but reacts only after the WeChat button on this page was tapped.
 * While that sign-in is in progress the button is disabled, and once it succeeds the page goes
 * back.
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
import kotlinx.android.synthetic.main.fragment_login.*
import livedata.LoginLiveData
import wechat.WxSignIn

/**
 * Sign-in: with WeChat, or on to the phone login.
 */
@Route(path = "/module_mine/index/login")
class LoginFragment : BaseFragment() {

    private val repository by lazy { UserInfoRepository(LiveEventBus.get("user_info", UserInfoEntity::class.java)) }
    /**
     * Stays false until the WeChat button is tapped, so a state LoginLiveData already holds from
     * an earlier sign-in, delivered as soon as observing starts, is ignored.
     */
    private var signingIn = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btn_wx_login.setOnClickListener {
            signingIn = true
            WxSignIn.authorize { code -> repository.loginByWechat(code) }
        }
        btn_phone_login.setOnClickListener { router.navigate("/module_mine/index/phonelogin") }
        // 0 started, 1 succeeded, 2 failed; an earlier sign-in's state is not this one's
        LoginLiveData.observe(viewLifecycleOwner, Observer { state ->
            if (!signingIn) return@Observer
            // State 0 disables the button against a second tap; 1 and 2 enable it, so after a
            // failure (2) the user can try again.
            btn_wx_login.isEnabled = state != 0
            if (state == 1) router.back()
        })
    }
}
