/*
 * Intercepts every navigation in an X5 WebView. Each URL is passed through
 * WVJBWebX5ViewHelper.resolveUrl, stored as the current URL, handed to handleUrl with the fragment
 * and page container, and then loaded in the same view. The request-based and string-based
 * overrides follow the same path. Certificate errors cancel the load.
 */
package com.zm.module.task.component

import android.net.Uri
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * WebView URL 拦截客户端
 * 用于处理 URL 跳转和处理
 */
class UrlOverrideWebViewClient(
    private val fragment: androidx.fragment.app.Fragment,
    private val pageContainer: android.view.ViewGroup
) : WebViewClient() {
    /**
     * Returning true claims the navigation, so the view loads only what loadUrl is given here.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        var url: String? = null
        
        if (request != null && request.url != null) {
            url = WVJBWebX5ViewHelper.resolveUrl(request.url.toString())
        }
        
        // Saving and handling are skipped when resolution gives null or an empty string.
        if (!url.isNullOrEmpty()) {
            WVJBWebX5ViewHelper.saveCurrentUrl(url)
            WVJBWebX5ViewHelper.handleUrl(url, fragment, pageContainer)
        }
        view?.loadUrl(url)
        return true
    }

    /**
     * Older string-based override, kept in step with the request-based one above.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        var resolvedUrl: String? = null
        
        if (url != null) {
            resolvedUrl = WVJBWebX5ViewHelper.resolveUrl(url)
        }
        
        if (!resolvedUrl.isNullOrEmpty()) {
            WVJBWebX5ViewHelper.saveCurrentUrl(resolvedUrl)
            WVJBWebX5ViewHelper.handleUrl(resolvedUrl, fragment, pageContainer)
        }
        view?.loadUrl(resolvedUrl)
        return true
    }

    /**
     * 证书错误时取消加载
     */
    override fun onReceivedSslError(webView: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Cancelling stops the page from loading instead of continuing past the bad certificate.
        handler?.cancel()
    }
}
