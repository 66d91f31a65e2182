/*
 * Lets the account holder bind a phone number with a texted code, bind WeChat with its
 * authorization code, log out to a tourist account or delete the account. Phone binding runs the
 * repository call on the IO dispatcher and toasts the outcome. The other actions hand off to
 * UserInfoRepository, and logout and delete leave the page at once without waiting for a result.
 */
package com.zm.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.liveData
import com.alibaba.android.arouter.facade.annotation.Route
import com.cynemex.weather.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.BaseFragment
import com.zm.module.mine.repository.UserInfoRepository
import data.UserInfoEntity
import kotlinx.android.synthetic.main.fragment_my_center.*
import kotlinx.coroutines.Dispatchers
import wechat.WxSignIn

/**
 * The account: bind a phone number or WeChat, log out to a tourist, delete the account.
 */
@Route(path = "/module_mine/index/mycenter")
class MyCenterFragment : BaseFragment() {

    private val repository by lazy { UserInfoRepository(LiveEventBus.get("user_info", UserInfoEntity::class.java)) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_my_center, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_bind_send_code.setOnClickListener {
            repository.sendCode(et_bind_phone.text.toString())
            // The label changes as soon as the request is handed to the repository, whether or not
            // a text arrives.
            tv_bind_send_code.text = "验证码已发送"
        }
        btn_bind_phone.setOnClickListener {
            // The inputs are read on the main thread before the work moves to the IO dispatcher.
            val phone = et_bind_phone.text.toString()
            val code = et_bind_code.text.toString()
            liveData(Dispatchers.IO) { emit(repository.bindPhoneNumber(phone, code)) }.observe(viewLifecycleOwner, Observer {
                // Only errorCode 0 counts as bound; a null result shows the network error text,
                // and any other result adds the server's errorMessage to the failure text.
                toast(if (it?.errorCode == 0) "绑定成功" else "绑定失败，${it?.errorMessage ?: "网络错误"}")
            })
        }
        btn_bind_wx.setOnClickListener { WxSignIn.authorize { code -> repository.fetchWxTokenForBind(code, "1") } }
        btn_logout.setOnClickListener {
            repository.logOutToTourist()
            router.back()
        }
        btn_delete_account.setOnClickListener {
            repository.userDelete()
            router.back()
        }
    }
}
