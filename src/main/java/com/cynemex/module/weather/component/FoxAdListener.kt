/*
 * Turns FoxListener callbacks into ad-event reports. Every callback writes a debug log under the
 * tag TMAw1. Click, load-failure, receive and exposure callbacks also report through ReportUtils
 * or AdConfigManager. Each report passes the key, the current ref.element and the session given at
 * construction, so all events from one ad load share those identifiers.
 */
package com.cynemex.module.weather.component

import ad.repository.AdConfigManager
import android.util.Log
import com.mediamain.android.view.bean.MessageData
import com.mediamain.android.view.interfaces.FoxListener
import kotlin.jvm.internal.Ref
import utils.ReportUtils

/**
 * ref is read at each callback rather than copied, so any change to its element after construction
 * shows up in later reports.
 */
class FoxAdListener(private val key:String,private val ref:Ref.IntRef,private val session:String):FoxListener {
    override fun onAdActivityClose(s: String) {
        Log.d("TMAw1", "onAdActivityClose${s}")
    }

    override fun onAdClick() {
        Log.d("TMAw1", "onAdClick")
        ReportUtils.reportTuiaClick(2)

            AdConfigManager.instance.logClickBaidu(key, ref.element, null, null,
                21, session, 1)

    }

    override fun onAdMessage(p0: MessageData?) {
        Log.d("TMAw1", "onAdMessage${p0}")
    }

    override fun onCloseClick() {
        Log.d("TMAw1", "onCloseClick")
    }

    override fun onFailedToReceiveAd(p0: Int, p1: String?) {
        Log.d("TMAw1", "onFailedToReceiveAd   ${p0}    ${p1}")
    }

    override fun onLoadFailed() {
        Log.d("TMAw1", "onLoadFailed")

            AdConfigManager.instance.logFail(key, ref.element, 404,
                "FoxWall " + "onLoadFailed ", session, 1)

    }

    override fun onReceiveAd() {
        Log.d("TMAw1", "onReceiveAd")
        ReportUtils.reportTuiaShow(2)

            AdConfigManager.instance.logApplySuccess(key, ref.element, session,
                1)

    }

    override fun onAdExposure() {
        Log.d("TMAw1", "onAdExposure")

            AdConfigManager.instance.logLoading(key, ref.element, null, null,
                21, session, 1)

    }
}
