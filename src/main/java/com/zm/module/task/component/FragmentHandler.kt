/*
 * Bridge handler that ignores its payload, asks the helper to show a permission dialog for the
 * fragment, and answers "1", or "0" if that call throws.
 */
package com.zm.module.task.component

import androidx.fragment.app.Fragment
import wendu.WVJBWebView

class FragmentHandler(
    private val fragment: Fragment
) : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(p0: Any?, p1: WVJBWebView.WVJBResponseCallback<Any?>?) {
        try {
            WVJBWebX5ViewHelper.showPermissionDialog(fragment)
            p1?.onResult("1")
        } catch (e: Throwable) {
            p1?.onResult("0")
        }
    }
}
