/*
 * Manages a disk cache of web resources for the smtt WebView. Downloads go through one shared
 * OkHttpClient, either at once or queued by URL until startAllDownloads turns caching on.
 * fetchMd5Json and fetchResJson hand their responses to Md5JsonCallback and ResJsonCallback, which
 * replace md5Json or resJson and then call downloadFile and isCacheValid for each listed file.
 * loadCachedResponse serves a cached file back to the WebView.
 */
package utils

import android.net.Uri
import android.util.Log
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.MimeTypeMap
import configs.AppEnvironment
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.util.Hashtable

object JsCacheManager {
    /**
     * Keyed by URL, so queuing the same URL twice keeps only the last file.
     */
    private val pendingDownloads: Hashtable<String, File> = Hashtable<String, File>()

    // 为 true 时立即下载，否则先加入待下载列表
    private var cacheEnabled: Boolean = false

    private val httpClient = OkHttpClient()
    /**
     * Stays empty until Md5JsonCallback replaces it, so isCacheValid uses its file-name check
     * until then.
     */
    internal var md5Json: JSONObject = JSONObject()
    internal var resJson: JSONObject = JSONObject()

    fun addDownloadList(uFile: File, url: String) {
        if (cacheEnabled) {
            Log.d("JsCacheWebviewClient", "缓存文件addDownloadList>>>>${url}")
            downloadFile(uFile, url)
        } else {
            Log.d("JsCacheWebviewClient", "添加>>>>${url}")
            pendingDownloads[url] = uFile
        }
    }

    @Synchronized
    fun downloadFile(uFile: File, url: String): Any {
        return try {
            val request = Request.Builder()
                    .url(url)
                    .build()

            httpClient.newCall(request).enqueue(FileDownloadCallback(uFile, url))
        } catch (e: Exception) {
            e.printStackTrace()
            uFile.delete()
        }
    }

    fun fetchResJson(jsCacheDir: File, url: String) {
        val request = Request.Builder()
                .url(url)
                .build()

        httpClient.newCall(request).enqueue(ResJsonCallback(jsCacheDir))
    }

    fun fetchMd5Json(jsCacheDir: File, url: String) {
        // The url must be a base without a trailing slash, since "/md5.json" is appended to it.
        val request = Request.Builder()
                .url("${url}/md5.json")
                .build()

        httpClient.newCall(request).enqueue(Md5JsonCallback(jsCacheDir))
    }


    /**
     * The MIME type comes from the URL's extension, and the encoding from the request's
     * "content-encoding" header (null without a request). The opened stream passes to the
     * response; a missing file returns null.
     */
    fun loadCachedResponse(uFile: File, url: String, request: WebResourceRequest?): WebResourceResponse? {
        return try {
            val ext = MimeTypeMap.getFileExtensionFromUrl(url)
            val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)

            val encoding = request?.requestHeaders?.get("content-encoding")

            Log.e("SaveDataUtils", "$url    $mime   $encoding")

            val inputStream = FileInputStream(uFile)
            return WebResourceResponse(mime, encoding, inputStream)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun isCacheEnabled(): Boolean {
        return cacheEnabled
    }

    fun isCacheValid(url: String, file: File): Boolean {
        val uri = Uri.parse(url)

        if (uri != null && uri.isHierarchical()) {
            val uriString = uri.toString()

            // The key is the URL minus baseUrl and "/", so baseUrl/js/app.js looks up "js/app.js".
            val path = uriString.replace(AppEnvironment.baseUrl + "/", "")
            val result = if (md5Json.has(path)) {
                val localMd5 = CacheFileNames.getFileMd5(file)
                Log.d("JsCacheWebviewClient", "$url\nuri.path=" + path
                        + "\n网络MD5：" + md5Json.getString(path)
                        + "\n本地MD5：" + localMd5)
                md5Json.getString(path) == localMd5
            } else {
                // For an unlisted path, the last segment up to its first dot must prefix the
                // file's MD5; ".../ab12.png" needs an MD5 starting with "ab12".
                val index = uri.getPath()?.split("/")?.last()?.substringBefore(".")
                val localMd5 = CacheFileNames.getFileMd5(file)
                Log.d("JsCacheWebviewClient", "$url\n本地MD5：" + localMd5 + "\nsplit?.last()=" + index)
                localMd5.startsWith(index!!)
            }

            return result
        } else {
            return false
        }
    }


    fun setCacheEnabled(enabled: Boolean) {
        this.cacheEnabled = enabled
    }


    fun startAllDownloads() {
        // Enabling comes first, so addDownloadList calls made from now on download at once.
        cacheEnabled = true
        //遍历
        for (entry in pendingDownloads.entries) {
            Log.d("JsCacheWebviewClient", "缓存文件>>>>startDownload" + entry.key)
            val uFile = entry.value
            downloadFile(uFile, entry.key)
        }
    }
}
