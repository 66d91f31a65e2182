/*
 * Wraps another X5 WebChromeClient and forwards progress updates to it. It handles file selection
 * itself: it stores the page's result callback in WVJBWebX5ViewHelper, then asks the helper to
 * launch the chooser intent from the fragment.
 */
package com.zm.module.task.component

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

/**
 * WebView Chrome 客户端
 * 用于处理文件选择和进度变化
 */
class FileChooserChromeClient(
    private val fragment: androidx.fragment.app.Fragment,
    private val webChromeClient: WebChromeClient
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        webChromeClient.onProgressChanged(view, newProgress)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // The callback is stored before the chooser launches, so the helper has it when results
        // come back.
        WVJBWebX5ViewHelper.setFilePathCallback(filePathCallback)
        // The intent is null when no chooser params are given, and it is passed on unchanged.
        val i: Intent? = fileChooserParams?.createIntent()
        WVJBWebX5ViewHelper.launchFileChooser(fragment, i)
        // Returning true tells the WebView that this client will deliver the file result.
        return true
    }
}
