package com.zm.module.task.component

import androidx.core.os.bundleOf
import com.zm.common.component.TabFragment
import com.zm.module.task.R
import configs.AppEnvironment
import service.TaskFragment2
import wendu.WVJBWebView

/**
 * The task tab ("/module_task/index"): the app's task page (coins, red packets, sign-in) on the
 * X5 web page, without a title bar.
 */
class TaskFragment : X5WebViewPageFragment(), TaskFragment2, TabFragment {

    override val pageName: String = "task"

    init {
        arguments = bundleOf("url" to AppEnvironment.taskUrl(), "no_bar" to true)
    }

    /** The tab was selected: the page refreshes what changed while it was hidden. */
    override fun onTabSelected() {
        view?.findViewById<WVJBWebView>(R.id.webview)?.let { WVJBWebX5ViewHelper.instance.resumeWebView(it) }
    }
}
