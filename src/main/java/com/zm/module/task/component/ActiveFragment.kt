package com.zm.module.task.component

import androidx.core.os.bundleOf
import com.zm.common.component.TabFragment
import configs.AppEnvironment

/**
 * The activity tab ("/module_task/active"): the app's activity page on the X5 web page, without a
 * title bar.
 */
class ActiveFragment : X5WebViewPageFragment(), TabFragment {

    override val pageName: String = "active"

    init {
        arguments = bundleOf("url" to AppEnvironment.activeUrl(), "no_bar" to true)
    }
}
