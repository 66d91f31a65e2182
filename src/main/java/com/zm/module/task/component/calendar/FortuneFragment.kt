/*
 * Shows the fortune web page in a bridged WebView. onActivityCreated first configures the WebView
 * via WVJBWebViewHelper with FortuneChromeClient, and only then loads
 * AppEnvironment.getFortuneUrl() with the fragment's arguments and binds the root view. The
 * WebView follows the fragment's pause, resume and view destruction, and the analytics page start
 * and end calls are paired with resume and pause. FortuneChromeClient turns load progress into the
 * progress bar, and onBackPressed lets the page decide whether back leaves.
 */
package com.zm.module.task.component.calendar

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.umeng.analytics.MobclickAgent
import com.zm.common.BaseFragment
import com.zm.module.task.R
import com.cynemex.module.weather.view.ProgressView
import com.zm.module.task.component.WVJBWebViewHelper

import configs.AppEnvironment

import kotlin.jvm.JvmField

import wendu.webviewjavascriptbridge.WVJBWebView

class FortuneFragment : BaseFragment() {

   /**
    * Set from the "url" argument by the Autowired injector; empty until injection runs.
    */
   @JvmField
   @Autowired
   var url: String =""
    /**
     * Does nothing without a context. The settings come after the helper's setup, so any
     * overlapping values the helper sets are replaced by these.
     */
    private fun initWebView() {
        // fragment not attached
        if (context == null) {
            return
        }

        requireView().findViewById<WVJBWebView>(R.id.webview_fortune)?.run {
            WVJBWebViewHelper.setupWebView(this@FortuneFragment, this, FortuneChromeClient())
        }

        // The layout must contain webview_fortune, or the !! throws.
        val webSettings = requireView().findViewById<WVJBWebView>(R.id.webview_fortune)!!.settings
        webSettings.allowFileAccess = true
        webSettings.setAppCacheEnabled(true)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
    }

    fun releaseWebView() {
        view?.findViewById<WVJBWebView>(R.id.webview_fortune)?.run {
            WVJBWebViewHelper.releaseWebView(this)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val bundle = arguments
        initWebView()

        requireView().findViewById<WVJBWebView>(R.id.webview_fortune)?.run {
            WVJBWebViewHelper.loadUrl(
                this,
                AppEnvironment.getFortuneUrl(),
                bundle
            )

            WVJBWebViewHelper.bindRootView(this@FortuneFragment, this@run, requireView().findViewById(R.id.root_view))
        }
    }

    /**
     * On H5 pages, back is consumed and handed to the page. Its "clickBack" reply arrives later,
     * and only "0" pops the route. Other pages, and a null url, return false.
     */
    override fun onBackPressed(): Boolean {
        val v = requireView().findViewById<WVJBWebView>(R.id.webview_fortune)
        val url = v.url
        // A substring test: any url with the H5 base url anywhere in it is treated as an H5 page.
        if (url != null && url.contains(AppEnvironment.h5BaseUrl())) {
            (v).callHandler("clickBack",null) { o: Any ->
                Log.d("back",o.toString())
                // The reply must equal the String "0" to pop the route; a numeric 0 would not
                // match.
                if (o.equals("0")) {
                    router.back()
                }
            }
            return true
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_fortune, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // view is still available inside onDestroyView, which lets the WebView be located and
        // destroyed.
        view?.findViewById<WVJBWebView>(R.id.webview_fortune)?.run {
            destroy()
        }
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<WVJBWebView>(R.id.webview_fortune)?.run {
            onPause()
        }
        MobclickAgent.onPageEnd(FortuneFragment::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<WVJBWebView>(R.id.webview_fortune)?.run {
            onResume()
        }
        MobclickAgent.onPageStart(FortuneFragment::class.java.simpleName)
    }

    inner class FortuneChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, progress: Int) {
            // Progress 100 hides the bar with GONE for good, so any later load only feeds a hidden
            // bar. Lower values, such as 65, go to setProgress(65). Nothing happens after the
            // fragment's view is gone.
            if (progress == 100) {
                this@FortuneFragment.view?.findViewById<ProgressView>(R.id.progressView)?.run {
                    this.visibility = View.GONE
                }
            } else {
                this@FortuneFragment.view?.findViewById<ProgressView>(R.id.progressView)?.run {
                    this.setProgress(progress)
                }
            }
            super.onProgressChanged(view, progress)
        }
    }

}
