/*
 * Reacts to download progress callbacks. Each stage sends a "user_action" event to EventTracker
 * with a fixed four-item list. The start and failure stages also show a long toast through the
 * activity's base context.
 */
package com.zm.module.task.component

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import helpers.EventTracker
import utils.download.DownloadListener

class DownloadStatusListener(private val activity: AppCompatActivity) : DownloadListener {


    override fun onInstallStart() {
        EventTracker.track("user_action", listOf("paradise", "paradise_startinstall_idiom", "null", "null"))

    }

    override fun onDownloadStart() {
        Toast.makeText(activity.baseContext, "已开始下载", Toast.LENGTH_LONG).show()
        EventTracker.track("user_action", listOf("paradise", "paradise_startdownload_idiom", "null", "null"))

    }

    /**
     * errorCode and errorMessage are not used, so every failure reports the same event.
     */
    override fun onDownloadFailed(errorCode: Int, errorMessage: String) {
        Toast.makeText(activity.baseContext, "下载失败", Toast.LENGTH_LONG).show()
        EventTracker.track("user_action", listOf("paradise", "paradise_downloaddail_idiom", "null", "null"))
    }

    override fun onDownloadFinish() {
        EventTracker.track("user_action", listOf("paradise", "paradise_finishdownload_idiom", "null", "null"))
    }

}
