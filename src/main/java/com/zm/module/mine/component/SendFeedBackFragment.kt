/*
 * Fetches the contact QQ from the repository on the IO dispatcher and shows it in the page's text
 * view once it arrives. The repository is built on the shared user_info bus, as on the other
 * account pages.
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
import kotlinx.android.synthetic.main.fragment_send_feedback.*
import kotlinx.coroutines.Dispatchers

/**
 * Feedback: the QQ the user can reach the service at.
 */
@Route(path = "/module_mine/index/feedback_send")
class SendFeedBackFragment : BaseFragment() {

    private val repository by lazy { UserInfoRepository(LiveEventBus.get("user_info", UserInfoEntity::class.java)) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_send_feedback, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fetch starts when the view is created, and the result is delivered only while the
        // view's lifecycle is at least started; each new view fetches again.
        liveData(Dispatchers.IO) { emit(repository.getContractQQ()) }
            .observe(viewLifecycleOwner, Observer { tv_contact_qq.text = it })
    }
}
