/*
 * Plays a video page in a WebView, reached through the "/module_video/page" route, with an
 * optional toolbar. The companion injector sets url from the "url" argument. On first visibility
 * the fragment configures the WebView, loads url and applies the no_bar and show_toolbar argument
 * flags. Pausing and resuming also pause and resume the WebView with its timers and report page
 * end and start to analytics. Destroying the view detaches and destroys the WebView.
 */
package com.cynemex.module.weather.component

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.appbar.AppBarLayout
import com.cynemex.module.weather.R
import com.umeng.analytics.MobclickAgent
import com.zm.common.BaseFragment
import kotlinx.android.synthetic.main.fragment_web_video.*

@Route(path = "/module_video/page")
class WebVideoFragment : BaseFragment() {
    // Starts empty; only the inject method of WebVideoFragment$$ARouter$$Autowired sets it, from
    // the "url" argument.
    @Autowired
    @JvmField
    var url = ""

    // Does nothing when the fragment has no context, leaving the WebView with its default
    // settings.
    private fun configureWebView() {
        context?.let {
            var cacheDirPath = it.filesDir.absolutePath + "/webcache"
            webview.apply {
                settings.apply {
                    allowFileAccess = true
                    setAppCacheEnabled(true)
                    cacheMode = WebSettings.LOAD_DEFAULT
                    domStorageEnabled = true
                    when {
                        // Third-party cookies and mixed-content compatibility mode are applied
                        // only on API 21 and above, where these calls exist.
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                            CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true)
                            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                        }
                    }
                    allowFileAccess = false
                    setAppCacheEnabled(false)
                    javaScriptEnabled = true
                    loadWithOverviewMode = true
                    setAppCachePath(cacheDirPath)
                    useWideViewPort = true
                }
            }
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            // Progress reports are routed to progressView through ProgressChromeClient.
            webview.webChromeClient = ProgressChromeClient()
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_video, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is taken out of its parent and has its history and cache cleared before
        // destroy; the null-safe call skips all of it when the synthetic lookup finds no view.
        webview?.apply {
            parent?.apply {
                (this as? ViewGroup)?.apply {
                    removeView(webview)
                }
            }
            clearHistory()
            clearCache(true)
            destroy()
        }
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        var bundle = arguments
        // Settings are applied before loadUrl so that JavaScript and the viewport options are in
        // effect for the first load.
        configureWebView()
        webview.loadUrl(url)
        bundle?.apply {
            // Both flags default to false, so missing arguments leave the inflated layout
            // unchanged.
            if (getBoolean("no_bar", false)) {
                var appbarLayout: AppBarLayout = app_bar
                appbarLayout.visibility = View.GONE
            }
            // When the toolbar is shown, its navigation button calls router.back.
            if (getBoolean("show_toolbar", false)) {
                toolbar?.apply {
                    setNavigationOnClickListener {
                        router.back()
                    }
                }

                toolbar.visibility = View.VISIBLE
                // A missing or empty title falls back to a fixed default text.
                var title = bundle?.getString("title") ?: ""
                if (title.isNotEmpty()) {
                    name_toolbar.text = title
                } else {
                    name_toolbar.text = "提示"
                }
            }
        }

    }


    override fun onPause() {
        super.onPause()
        webview.onPause()
        // pauseTimers pauses timers for every WebView in the process, so the matching resumeTimers
        // in onResume is needed for any WebView to run timers again.
        webview.pauseTimers()
        // The page name must match the one given to onPageStart in onResume for the two analytics
        // calls to pair.
        MobclickAgent.onPageEnd(WebVideoFragment::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        webview.onResume()
        webview.resumeTimers()
        MobclickAgent.onPageStart(WebVideoFragment::class.java.simpleName)
    }

    inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // Below 100 the bar shows the percentage; at 100 it is hidden instead of updated.
            if (newProgress == 100) {
                progressView?.visibility = View.GONE
            } else {
                progressView?.setProgress(newProgress)
            }
            super.onProgressChanged(view, newProgress)
        }
    }
}
