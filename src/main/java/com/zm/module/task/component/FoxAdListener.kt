/*
 * Turns FoxListener ad callbacks into logs under tag TMAw1 and into ad reports. Click, exposure,
 * receive and load-failure callbacks each call AdConfigManager with the same posId and session and
 * the current index.element. Click and receive also call ReportUtils. The other callbacks only
 * log.
 */
package com.zm.module.task.component

import android.util.Log

import com.mediamain.android.view.bean.MessageData
import com.mediamain.android.view.interfaces.FoxListener

import kotlin.jvm.internal.Ref

import utils.ReportUtils

/**
 * index is a Ref.IntRef, so each callback reads element when it fires. Any change the owner makes
 * to element after construction shows up in later reports.
 */
class FoxAdListener(val posId: String,val index: Ref.IntRef,val session: String) : FoxListener {

    override fun onAdActivityClose(s: String) {
        Log.d("TMAw1", "onAdActivityClose" + s)
    }

    override fun onAdClick() {
        Log.d("TMAw1", "onAdClick")
        // 点击上报
        ReportUtils.reportTuiaClick(5)
        ad.repository.AdConfigManager.instance.logClickBaidu(
            posId, index.element, null, null, 21, session, 1
        )

    }

    override fun onAdExposure() {
        Log.d("TMAw1", "onAdExposure")
        // 曝光上报
        ad.repository.AdConfigManager.instance.logLoading(
            posId, index.element, null, null, 21, session, 1
        )

    }

    override fun onAdMessage(p0: MessageData?) {
        Log.d("TMAw1", "onAdMessage" + p0)
    }

    override fun onCloseClick() {
        Log.d("TMAw1", "onCloseClick")

    }

    override fun onFailedToReceiveAd(p0: Int, p1: String?) {
        Log.d("TMAw1", "onFailedToReceiveAd" + "   "+p0 + "    " + p1)
    }

    override fun onLoadFailed() {
        Log.d("TMAw1", "onLoadFailed")
        // The 404 code and message are fixed and do not depend on the cause. onFailedToReceiveAd
        // gets a code and a message, but it only logs them.
        ad.repository.AdConfigManager.instance.logFail(
            posId, index.element, 404, "FoxWall onLoadFailed ", session, 1
        )
    }

    override fun onReceiveAd() {
        Log.d("TMAw1", "onReceiveAd")
        // 展示上报
        ReportUtils.reportTuiaShow(5)
        ad.repository.AdConfigManager.instance.logApplySuccess(
            posId, index.element, session, 1
        )
    }

}
