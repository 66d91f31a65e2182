package com.zm.module.mine.component

import android.app.Activity
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import utils.WidgetPinHelper

/**
 * Asks the launcher to put the weather widget on the home screen, and closes.
 */
@Route(path = "/module_mine/index/widget")
class WidgetActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WidgetPinHelper.requestWidgetPin(this)
        finish()
    }
}
