package com.zm.module.task.component

import androidx.fragment.app.Fragment
import wendu.WVJBWebView

/**
 * Fragment 通用动作处理器
 */
class FragmentActionHandler(
    private val fragment: androidx.fragment.app.Fragment,
    private val view: WVJBWebView
) : WVJBWebView.k<Any, Any> {
    override fun a(data: Any, responseCallback: WVJBWebView.n<Any>) {
        WVJBWebX5ViewHelper.handleFragmentAction(fragment, data.toString(), responseCallback, view)
    }
}
