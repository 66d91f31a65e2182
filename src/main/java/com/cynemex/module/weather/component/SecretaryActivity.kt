/*
 * Shows the WebView returned by `Constants.storedWebView()` full-size inside `root_view` and
 * invokes its "openGame" bridge handler. If nothing is stored, no view is added and `webView`
 * stays null, so the lifecycle methods do nothing to it. `onResume` restores the view's focus and
 * timers. `onDestroy` only detaches it from the layout. The nested client repeats the "jsCache"
 * interception used by the preloading activity.
 */
package com.cynemex.module.weather.component

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.cynemex.module.weather.R
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import configs.AppEnvironment
import configs.Constants
import kotlinx.android.synthetic.main.activity_secretary.*
import utils.CacheFileNames
import utils.JsCacheManager
import wendu.WVJBWebView
import java.io.File

class SecretaryActivity : AppCompatActivity() {

    /**
     * Null when `Constants.storedWebView()` returned nothing.
     */
    private var webView: WVJBWebView? = null

    /**
     * Same rules as the preloader's client: for base B, "B/app.js" with a valid cached file is
     * served from disk, while "B/" always goes to the network.
     */
    class SecretaryWebViewClient(val context: Context) : WebViewClient() {

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            val uri = request?.url

            // 获取应用私有缓存目录（/data/data/com.example.app/cache）
            val cacheDir = File(context.cacheDir, "jsCache")

            // 检查并创建缓存目录（如果不存在）
            if (!cacheDir.exists()) {
                cacheDir.mkdirs() // 创建多级目录
            }

            //过滤  只缓存自己域名下的文件，文件名由原url生成，便于比较是否在缓存中
            if (uri.toString().startsWith(AppEnvironment.h5BaseUrl())
                && uri.toString() != AppEnvironment.h5BaseUrl()
                && uri.toString() != AppEnvironment.h5BaseUrl() +"/"
            ) {
                val cacheFileName = CacheFileNames.getCacheFileName(uri.toString())
                val file = File(cacheDir, cacheFileName)
                if (file.exists()) { //判断缓存文件是否存在
                    val cached = JsCacheManager.isCacheValid(uri.toString(), file)
                    if (cached) {
                        Log.d("JsCache", "读取缓存>>>>$uri")
                        return JsCacheManager.loadCachedResponse(
                            file,
                            uri.toString(),
                            request
                        )
                    } else {
                        Log.d("JsCache", "读取不到缓存>>>>$uri")
                        file.delete()//无效则从服务器下载
                        JsCacheManager.downloadFile(file, uri.toString())
                    }
                } else {
                    Log.e("JsCache   qqq ", "   未读取 $uri")
                    if (!uri.toString().contains("?openid")) {//忽略包含判断openid的url
                        JsCacheManager.downloadFile(file, uri.toString())
                    }
                }
            }
            return super.shouldInterceptRequest(view, request)
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            handler?.cancel()
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        // Zero resources turn off the exit animation.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Only the status bar is made translucent, so unlike the preloader this window receives
        // focus and touches.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setContentView(R.layout.activity_secretary)

        webView = Constants.storedWebView()?.apply {
            visibility = View.VISIBLE
            // The stored view may still be attached to a previous layout, and `addView` on a view
            // that already has a parent throws `IllegalStateException`.
            val parentViewGroup = parent
            if (parentViewGroup is ViewGroup) {
                parentViewGroup.removeView(this)
            }
            root_view.addView(
                this, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )

            // Invokes the page-side handler named "openGame" with no data and no callback.
            callHandler("openGame")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is removed without `destroy()`, so the instance itself is not torn down
        // here.
        if (webView != null) {
            root_view?.removeView(webView)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Focus and timers are restored on each resume.
        webView?.requestFocus()
        webView?.onResume()
        webView?.resumeTimers()
    }

    override fun onStart() {
        super.onStart()
    }
}
