/*
 * Receives callbacks from the Fox ad SDK listener and forwards them to debug logging and ad
 * reporting. Click, exposure, load failure and receive events report to AdConfigManager with the
 * fixed position id and session. The other callbacks only write debug logs.
 */
package com.cynemex.module.weather

import ad.repository.AdConfigManager
import android.util.Log
import com.mediamain.android.view.bean.MessageData
import com.mediamain.android.view.interfaces.FoxListener
import kotlin.jvm.internal.Ref
import utils.ReportUtils

/**
 * indexRef is read inside each callback, so the index logged is whatever value the caller holds at
 * that moment, not the value at construction.
 */
class FoxAdListener(
    private val posId: String,
    private val indexRef: Ref.IntRef,
    private val session: String
) : FoxListener {
    override fun onAdActivityClose(s: String) {
        Log.d("TMAw1", "onAdActivityClose$s")
    }

    override fun onAdClick() {
        Log.d("TMAw1", "onAdClick")
        ReportUtils.reportTuiaClick(1)
        AdConfigManager.logClickBaidu(
            posId, indexRef.element, null, null,
            21, session, 1
        )
    }

    override fun onAdExposure() {
        Log.d("TMAw1", "onAdExposure")
        AdConfigManager.logLoading(
            posId, indexRef.element,
            null, null, 21, session, 1, null
        )
    }

    override fun onAdMessage(messageData: MessageData?) {
        Log.d("TMAw1", "onAdMessage$messageData")
    }

    override fun onCloseClick() {
        Log.d("TMAw1", "onCloseClick")
    }

    override fun onFailedToReceiveAd(i: Int, s: String?) {
        Log.d("TMAw1", "onFailedToReceiveAd   $i    $s")
    }

    override fun onLoadFailed() {
        Log.d("TMAw1", "onLoadFailed")
        // Load failures are logged with a fixed code of 404 and a fixed message.
        AdConfigManager.logFail(
            posId, indexRef.element, 404, "FoxWall onLoadFailed ",
            session, 1
        )
    }

    override fun onReceiveAd() {
        Log.d("TMAw1", "onReceiveAd")
        ReportUtils.reportTuiaShow(1)
        AdConfigManager
            .logApplySuccess(posId, indexRef.element, session, 1)
    }

}
