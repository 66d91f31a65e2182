/*
 * Receives the FoxWall ad callbacks for one placement load and forwards them to logging. Every
 * callback writes a debug log line. Exposure, click, load failure and receive also report through
 * AdConfigManager, using the placement id, counter and session given at construction, so all
 * records from one load share that session. ReportUtils additionally counts clicks and shows.
 */
package com.zm.module.task.component

import ad.repository.AdConfigManager
import android.util.Log
import com.mediamain.android.view.bean.MessageData
import com.mediamain.android.view.interfaces.FoxListener
import utils.ReportUtils

class TuiaAdListener(
        private val posId: String,
        private val counter: Int,
        private val session: String
) :
        FoxListener {
    override fun onAdActivityClose(msg: String) {
        Log.d("TMAw1", "onAdActivityClose" + msg)
    }

    /**
     * A click is counted in ReportUtils and also logged through AdConfigManager, with the same
     * adtype and level that exposure uses.
     */
    override fun onAdClick() {
        Log.d("TMAw1", "onAdClick")
        ReportUtils.reportTuiaClick(5)
        AdConfigManager.logClickBaidu(
                posId,
                counter,
                adtype = 21, session = session, level = 1
        )

    }

    override fun onAdExposure() {
        Log.d("TMAw1", "onAdExposure")
        AdConfigManager.logLoading(
                posId,
                counter,
                adtype = 21, session = session, level = 1
        )
    }

    override fun onAdMessage(messageData: MessageData?) {
        Log.d("TMAw1", "onAdMessage" + messageData)
    }

    override fun onCloseClick() {
        Log.d("TMAw1", "onCloseClick")

    }

    override fun onFailedToReceiveAd(code: Int, message: String?) {
        Log.d("TMAw1", "onFailedToReceiveAd   $code    $message")
    }

    /**
     * This callback carries no code of its own, so the failure is logged with a fixed 404 and a
     * fixed message. onFailedToReceiveAd has a code but only writes a log line.
     */
    override fun onLoadFailed() {
        Log.d("TMAw1", "onLoadFailed")
        AdConfigManager.logFail(
                posId,
                counter,
                404,
                "FoxWall onLoadFailed ",
                session,
                1
        )
    }

    override fun onReceiveAd() {
        Log.d("TMAw1", "onReceiveAd")
        // Receiving an ad counts as a show in ReportUtils and as a successful apply in
        // AdConfigManager.
        ReportUtils.reportTuiaShow(5)
        AdConfigManager.logApplySuccess(
                posId,
                counter,
                session,
                1
        )
    }
}
