package com.zm.module.task.component

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebViewClient
import com.zm.common.util.ToastUtils
import com.zm.module.task.R
import configs.getErrorCode
import configs.getErrorMessage
import configs.kueOkHttp
import livedata.CoinInfoLiveData
import wendu.WVJBWebView

/**
 * The web pages on X5 (the "/module_task/page_x5" page, the task and activity tabs): sets their
 * bridge WebView up, registers the JS handlers the pages call and loads the pages; holds what the
 * handlers ask of it (coins, ad link de-duplication).
 */
object WVJBWebX5ViewHelper {

    val instance = this

    /** Ad links (long tracking URLs) already reported. */
    private val handledLongUrls = mutableSetOf<String>()

    fun setup(fragment: Fragment, webView: WVJBWebView, chromeClient: WebChromeClient) {
        webView.webChromeClient = chromeClient
        // links open inside the page
        webView.webViewClient = WebViewClient()
        webView.settings.domStorageEnabled = true
    }

    fun reload(webView: WVJBWebView) {
        webView.reload()
    }

    /** Loads [url] (when given) before the handlers are registered. */
    fun loadUrl(webView: WVJBWebView, url: String, arguments: Bundle?) {
        if (url.isNotEmpty()) webView.loadUrl(url)
    }

    /** Registers the page's handlers; video ads show in [root]. */
    fun bind(fragment: Fragment, webView: WVJBWebView, root: ViewGroup) {
        WVJBWebViewHelper.pageHandlers(fragment).forEach { (name, handler) -> webView.F(name, handler) }
        webView.F("refreshAndClear", ReloadHandler<Any, Any>(webView))
        webView.F("dateChoose", DateChooseHandler<Any, Any>(webView, fragment))
        webView.F("adLinkEvent", AdLinkHandler)
        webView.F("showNormalAdVideo", VideoCallbackHandler<Any, Any>(fragment, root, webView))
        webView.F("showGameVideo", GameVideoHandler<Any, Any>(fragment, root, webView))
        webView.F("showGuessVideo", GuessVideoHandler<Any, Any>(fragment, root, webView))
        webView.F("showSignInVideo", SignInVideoHandler<Any, Any>(fragment, root, webView))
        webView.F("showVideoAd", VideoAdHandler<Any, Any>(fragment, root, webView))
    }

    /** Loads [url] into the page's WebView under [root] unless it shows it already. */
    fun loadUrlIfNeeded(url: String, fragment: Fragment, root: ViewGroup) {
        val webView = root.findViewById<WVJBWebView>(R.id.webview)
        if (fragment.isAdded && webView.url != url) webView.loadUrl(url)
    }

    /** Tells the page it shows again (it refreshes what may have changed meanwhile). */
    fun resumeWebView(webView: WVJBWebView) {
        webView.v("onResume")
    }

    fun pauseWebView(webView: WVJBWebView) {
        webView.v("onPause")
    }

    /** Credits the user with [coin] coins the page awarded; the coin views then refresh. */
    fun addCoin(fragment: Fragment, coin: Int) {
        kueOkHttp(fragment.requireContext()).execute {
            url = "/task/addCoin"
            data = mapOf("coin" to coin)
            onSuccess {
                if (getErrorCode(it) == 0) {
                    CoinInfoLiveData.refresh()
                } else {
                    ToastUtils.show(getErrorMessage(it) ?: "金币领取失败")
                }
            }
            onError { ToastUtils.show("网络异常，金币领取失败") }
        }
    }

    fun shouldHandleLongUrl(url: String): Boolean = synchronized(handledLongUrls) { url !in handledLongUrls }

    fun markLongUrlHandled(url: String) {
        synchronized(handledLongUrls) { handledLongUrls.add(url) }
    }
}
