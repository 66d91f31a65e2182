package com.zm.module.task.component

import com.zm.common.Kue
import com.zm.common.router.Router
import configs.getKuePreferences
import org.json.JSONObject
import utils.download.DownloadApkUtils
import wendu.WVJBWebView

/**
 * @Function: 下载APK[url]
 */
object ApkDownloadHandler : WVJBWebView.k<Any, Any> {
    override fun a(data: Any, responseCallback: WVJBWebView.n<Any>) {
        val urlJson = JSONObject(data.toString())
        val url = urlJson.getString("url")
        if(url.isNotEmpty()) {
            Router.currentActivity()?.apply {
                Kue.appContext.getKuePreferences().edit().apply{
                    putString("DOWNLOAD_APK_FROM","lele")
                }.apply()
                DownloadApkUtils(baseContext, url,DownloadStatusListener(this))
            }
        }
    }
}
