/*
 * Base for pages that only show server-hosted HTML. A subclass passes a file name, and the view
 * loads it from the app's base URL under /page/, e.g. "agreement.html" becomes baseUrl followed by
 * "/page/agreement.html".
 */
package com.zm.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cynemex.weather.R
import com.zm.common.BaseFragment
import configs.AppEnvironment
import kotlinx.android.synthetic.main.fragment_static_page.*

/**
 * A page of text the app's server keeps under /page/ (the agreement, the privacy policy ...).
 */
open class StaticPageFragment(private val page: String) : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_static_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The page name is appended as given, so it has to be a file name relative to /page/.
        web_page.loadUrl("${AppEnvironment.baseUrl}/page/$page")
    }
}
