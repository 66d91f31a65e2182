package com.zm.module.task.component

import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.zm.module.task.R
import wendu.WVJBWebView as Handlers
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * The web pages on android.webkit (the "/module_task/page" page, the almanac and fortune pages):
 * sets their bridge WebView up, registers the JS handlers the pages call and loads the pages.
 */
object WVJBWebViewHelper {

    /** The handlers that need no particular WebView, by the names the pages call them. */
    internal fun pageHandlers(fragment: Fragment): Map<String, Handlers.WVJBHandler<*, *>> = mapOf(
        "goWebViewPage" to OpenPageHandler,
        "getEquipmentInformation" to DeviceInfoHandler.instance,
        "checkLogin" to LoginStateHandler.instance,
        "checkLoginForLogin" to LoginHandler.instance,
        "setValue" to PreferenceSaveHandler,
        "valueGet" to StorageGetHandler,
        "bigDataOnEvent" to EventReportHandler,
        "addCoin" to CoinAddHandler(fragment),
        "refreshCoinInfo" to CoinInfoRefreshHandler,
        "copyText" to CopyTextHandler.instance,
        "saveConstellation" to ConstellationSaveHandler,
        "openUrl" to OpenUrlHandler2.instance,
        "openBrowser" to OpenUrlHandler,
        "share" to ShareHandler,
        "adStrategyEvent" to AdStrategyHandler,
        "jumpBottomNavigation" to BottomNavigationJumpHandler,
        "goTaskPage" to NavigateToTaskHandler,
        "refreshTaskState" to TaskServiceHandler,
        "requestPhonePermission" to PhonePermissionHandler.instance,
        "startRing" to RingHandler,
        "jsonToMap" to JsonToMapHandler,
    )

    fun setupWebView(fragment: Fragment, webView: WVJBWebView, chromeClient: WebChromeClient) {
        webView.webChromeClient = chromeClient
        // links open inside the page
        webView.webViewClient = WebViewClient()
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
    }

    fun reload(webView: WVJBWebView) {
        webView.reload()
    }

    /** Loads [url] (when given) before the handlers are registered. */
    fun applyArguments(webView: WVJBWebView, url: String, arguments: Bundle?) {
        loadUrl(webView, url, arguments)
    }

    fun loadUrl(webView: WVJBWebView, url: String, arguments: Bundle?) {
        if (url.isNotEmpty()) webView.loadUrl(url)
    }

    fun registerHandlers(fragment: Fragment, webView: WVJBWebView, root: CoordinatorLayout) {
        bindRootView(fragment, webView, root)
    }

    fun bindRootView(fragment: Fragment, webView: WVJBWebView, root: ViewGroup) {
        pageHandlers(fragment).forEach { (name, handler) -> webView.registerHandler(name, handler) }
    }

    /** Loads [url] into the page's WebView under [root] unless it shows it already. */
    fun loadUrl(url: String, fragment: Fragment, root: CoordinatorLayout) {
        val webView = root.findViewById<WVJBWebView>(R.id.webview)
        if (fragment.isAdded && webView.url != url) webView.loadUrl(url)
    }

    /** Tells the page it shows again (it refreshes what may have changed meanwhile). */
    fun onResume(webView: WVJBWebView) {
        webView.callHandler<Any>("onResume", null, null)
    }

    fun onPause(webView: WVJBWebView) {
        webView.callHandler<Any>("onPause", null, null)
    }

    fun releaseWebView(webView: WVJBWebView) {
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }
}
