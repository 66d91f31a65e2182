/*
 * Bridge handler that returns the constellation string saved under "constellation_info", or the
 * default from Constants when nothing is stored.
 */
package com.zm.module.task.component

import com.zm.common.Kue
import configs.Constants
import wendu.WVJBWebView

object ConstellationGetHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(p0: Any?, p1: WVJBWebView.WVJBResponseCallback<Any?>?) {
        val constellationInfo = Kue.instance.sharedPreferences.getString("constellation_info", "") ?: ""
        // An empty stored value counts as absent, so saving an empty string also falls back to the
        // default.
        p1?.onResult(constellationInfo.ifEmpty { Constants.defaultConstellation() })
    }
}
