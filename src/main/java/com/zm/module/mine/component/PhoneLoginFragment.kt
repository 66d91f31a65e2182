/*
 * Sends a verification code to the entered number and logs in with the number and code through the
 * repository. The outcome arrives on two channels. A user_info bus post with errorCode 0 and
 * member 1 returns to the app's main route, and PhoneLoginFailLiveData turning true shows the
 * deleted-account message.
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
import com.zm.module.mine.livadata.PhoneLoginFailLiveData
import com.zm.module.mine.repository.UserInfoRepository
import data.UserInfoEntity
import kotlinx.android.synthetic.main.fragment_phone_login.*

/**
 * Login with the phone number and the code the server texts to it; a signed-in user goes back to
 * the main screen.
 */
@Route(path = "/module_mine/index/phonelogin")
class PhoneLoginFragment : BaseFragment() {

    private val repository by lazy { UserInfoRepository(LiveEventBus.get("user_info", UserInfoEntity::class.java)) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_phone_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_send_code.setOnClickListener {
            repository.sendCode(et_phone.text.toString())
            tv_send_code.text = "验证码已发送"
        }
        btn_login.setOnClickListener {
            // Clears the previous failure text so that only this attempt's result shows.
            tv_login_fail.text = ""
            repository.phoneLogin(et_phone.text.toString(), et_code.text.toString())
        }
        // Fires for any user_info post, including ones made elsewhere; a tourist (member 0) or a
        // nonzero errorCode keeps the page open.
        LiveEventBus.get("user_info", UserInfoEntity::class.java).observe(viewLifecycleOwner, Observer { user ->
            if (user.errorCode == 0 && user.member == 1) router.backTo("/app/index")
        })
        PhoneLoginFailLiveData.observe(viewLifecycleOwner, Observer { failed ->
            if (failed != true) return@Observer
            // Setting it back to false uses the event up, so a recreated page observing the shared
            // LiveData does not show the message again.
            PhoneLoginFailLiveData.value = false
            tv_login_fail.text = "登录失败，该账号已注销"
        })
    }
}
