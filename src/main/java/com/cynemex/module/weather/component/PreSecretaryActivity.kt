/*
 * Loads the H5 page in an invisible, untouchable window and finishes as soon as loading reaches
 * 100%. The configured WebView is handed to `Constants.storeWebView` before the load starts. JS
 * bridge handlers are registered through `SecretaryWVJBHelper`. The nested client caches same-site
 * resources on disk under "jsCache". `activityRef` exposes this instance weakly to other code.
 */
package com.cynemex.module.weather.component

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.cynemex.module.weather.R
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import configs.AppEnvironment
import configs.Constants
import kotlinx.android.synthetic.main.activity_pre_secretary.*
import utils.CacheFileNames
import utils.JsCacheManager
import utils.SecretaryWVJBHelper
import java.io.File
import java.lang.ref.WeakReference

@Route(path = "/pre_secretary/activity")
class PreSecretaryActivity : AppCompatActivity() {

    companion object {
        /**
         * Weak, so this static field does not keep a finished activity reachable; set in
         * `onCreate`.
         */
        var activityRef: WeakReference<Activity>? = null
    }

    private fun setupWebView() {
        // 0 is a fully transparent color, so nothing of the page shows through the translucent
        // window.
        webview.setBackgroundColor(0)
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webview.webViewClient = PreSecretaryWebViewClient(applicationContext)
        Constants.storeWebView(webview)
        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The activity exists only to drive the load, so full progress ends it.
                if (newProgress == 100) {
                    finish()
                }
            }
        }
        // File access, app cache and DOM storage are enabled for the H5 page, and `LOAD_DEFAULT`
        // follows normal HTTP cache rules.
        webview.settings.apply {
            allowFileAccess = true
            setAppCacheEnabled(true)
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window takes no focus or touches, so input goes to whatever is behind it while the
        // page loads.
        this.window.addFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )
        setContentView(R.layout.activity_pre_secretary)
        setupWebView()
        activityRef = WeakReference(this)
        // Handlers are registered before `loadUrl`, so they exist when the page's scripts start.
        SecretaryWVJBHelper.registerActivityHandlers(this, webview, webview)
        // A base B and openid X give "B/?openid=X".
        val url =
            "${AppEnvironment.h5BaseUrl()}/?openid=${Constants.wxOpenId}"
        webview.loadUrl(url)
    }

    override fun onStop() {
        super.onStop()
    }

    class PreSecretaryWebViewClient(val context: Context) : WebViewClient() {

        /**
         * Only URLs under `h5BaseUrl()` are handled, excluding the base itself and base plus "/".
         * A valid cached file is returned directly. A stale file is deleted and downloaded again.
         * A missing file is downloaded unless the URL contains "?openid". Every path except a
         * valid cache hit falls through to the default network load. The page URL built in
         * `onCreate` contains "?openid", so it is never downloaded here.
         */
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
                // The name comes from the full URL string, query included, so URLs differing only
                // in query get separate entries.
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

        /**
         * Every SSL error cancels that load.
         */
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            handler?.cancel()
        }
    }
}
