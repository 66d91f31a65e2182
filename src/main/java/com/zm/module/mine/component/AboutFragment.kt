/*
 * Shows a page, opened by its route path, that reads the app version from the stored app config
 * and shows it as a label.
 */
package com.zm.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.cynemex.weather.R
import com.zm.common.BaseFragment
import configs.Constants
import kotlinx.android.synthetic.main.fragment_about.*

/**
 * About the app: its name and version.
 */
@Route(path = "/module_mine/index/about")
class AboutFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_about, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The label is "版本 " followed by the version, so a version of 1.2.0 reads "版本 1.2.0"; it
        // is set here because the synthetic view lookup needs the inflated layout.
        tv_about_version.text = "版本 ${Constants.appConfig.version()}"
    }
}
