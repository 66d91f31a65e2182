/*
 * Handles the md5.json response. It replaces JsCacheManager.md5Json, then treats each key as a
 * path under baseUrl. A cached file whose MD5 matches is kept, a mismatched one is deleted and
 * downloaded again, and a missing one is downloaded. Keys containing ".json" also start a
 * ResJsonCallback fetch. Failures are ignored.
 */
package utils

import android.util.Log
import com.zm.common.util.FileIOUtils
import configs.AppEnvironment
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.File
import java.io.IOException

class Md5JsonCallback(private val jsCacheDir: File) : Callback {

    override fun onFailure(call: Call, e: IOException) {}

    override fun onResponse(call: Call, response: Response) {
        Log.d("JsCacheWebviewClient", "获取MD5列表>>>>$response")
        if (response.code() == 200) {
            response.body()?.byteStream().use { inputStream ->
                //拿到请求的 文件流 byte
                JsCacheManager.md5Json = JSONObject(FileIOUtils.readStreamText(inputStream))
                val keys = JsCacheManager.md5Json.keys()
                /** md5.json文件下载完成 再下载别的 */
                while (keys.hasNext()) {
                    val url = keys.next()
                    if (url.contains("md5.json")) continue //根目录下载好了，不下载了
                    val filePathUrl = "${AppEnvironment.baseUrl}/$url"
                    val file = File(jsCacheDir, CacheFileNames.getCacheFileName(filePathUrl))
                    Log.e("JsCacheWebviewClient   ", "  url:${filePathUrl}    filepath:${file.absolutePath}  ")
                    if (file.exists()) {
                        if (JsCacheManager.isCacheValid(filePathUrl, file)) {
                            Log.d("JsCache", "读取md5缓存>>>>$filePathUrl")
                            // Skipping here also skips the fetch below, so a valid cached .json
                            // listing is not parsed again.
                            continue
                        } else {
                            file.delete()
                            JsCacheManager.downloadFile(file, filePathUrl)
                        }
                    } else {
                        JsCacheManager.downloadFile(file, filePathUrl)
                    }
                    if (url.contains(".json")) JsCacheManager.fetchResJson(jsCacheDir, filePathUrl)
                }
                Log.d("JsCacheWebviewClient", "获取MD5列表>>>>  ${JsCacheManager.md5Json} ")
            }
        } else {
            // Only the non-200 path closes the response; the 200 path closes the body stream
            // through use.
            response.close()
        }
    }

}
