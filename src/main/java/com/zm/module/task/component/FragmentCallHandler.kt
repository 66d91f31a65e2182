package com.zm.module.task.component

import androidx.fragment.app.Fragment
import wendu.WVJBWebView

/**
 * Fragment 通用调用处理器
 */
class FragmentCallHandler(
    private val fragment: androidx.fragment.app.Fragment,
    private val view: WVJBWebView
) : WVJBWebView.k<Any, Any> {
    override fun a(data: Any, responseCallback: WVJBWebView.n<Any>) {
        WVJBWebX5ViewHelper.handleFragmentCall(fragment, data.toString(), responseCallback, view)
    }
}
