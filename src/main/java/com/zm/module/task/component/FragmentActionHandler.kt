/*
 * Bridge handler that passes the payload as a string, together with its fragment, web view and
 * response callback, to WVJBWebX5ViewHelper.handleFragmentAction, which does all the work.
 */
package com.zm.module.task.component

import androidx.fragment.app.Fragment
import wendu.WVJBWebView

/**
 * Fragment 通用动作处理器
 */
class FragmentActionHandler(
    private val fragment: androidx.fragment.app.Fragment,
    private val view: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, responseCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        WVJBWebX5ViewHelper.handleFragmentAction(fragment, data.toString(), responseCallback, view)
    }
}
