/*
 * Starts an APK download asked for by the page. It parses "url" from the JSON, writes a
 * download-source marker to shared preferences, and hands the URL to DownloadApkUtils along with a
 * DownloadStatusListener bound to the current activity.
 */
package com.zm.module.task.component

import com.zm.common.Kue
import com.zm.common.BaseActivity
import org.json.JSONException
import org.json.JSONObject
import utils.download.DownloadApkUtils
import wendu.WVJBWebView

/**
 * @Function: 下载APK[url]
 */
object ApkDownloadHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, responseCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        // Malformed JSON makes the handler return at once, so nothing is recorded or downloaded.
        val urlJson = try { JSONObject(data.toString()) } catch (e: JSONException) { return }
        val url = urlJson.optString("url")
        // optString returns "" for a missing url, so that case does nothing. Nothing happens
        // either when there is no current activity.
        if(url.isNotEmpty()) {
            BaseActivity.currentActivity()?.apply {
                Kue.instance.sharedPreferences.edit().apply{
                    putString("DOWNLOAD_APK_FROM","lele")
                }.apply()
                DownloadApkUtils(baseContext, url,DownloadStatusListener(this))
            }
        }
    }
}
