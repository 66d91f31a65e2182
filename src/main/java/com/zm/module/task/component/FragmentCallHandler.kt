/*
 * Bridge handler that passes the payload as a string, together with its fragment, web view and
 * response callback, to WVJBWebX5ViewHelper.handleFragmentCall, which does all the work.
 */
package com.zm.module.task.component

import androidx.fragment.app.Fragment
import wendu.WVJBWebView

/**
 * Fragment 通用调用处理器
 */
class FragmentCallHandler(
    private val fragment: androidx.fragment.app.Fragment,
    private val view: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, responseCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        WVJBWebX5ViewHelper.handleFragmentCall(fragment, data.toString(), responseCallback, view)
    }
}
