/*
 * Parses a resource listing into JsCacheManager.resJson and caches every file it names. An object
 * value groups asset names with hashed names under res/assets/<key>/. Any other value maps one
 * name to a hashed name directly under res/. Each target file is kept if isCacheValid passes,
 * deleted and downloaded again if it fails, or downloaded if missing. Failures are ignored, and
 * non-200 responses are closed.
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

class ResJsonCallback(private val jsCacheDir: File) : Callback {

    override fun onFailure(call: Call, e: IOException) {}

    override fun onResponse(call: Call, response: Response) {
        Log.d("JsCacheWebviewClient", "获取resJson列表>>>>${response}")
        if (response.code() == 200) {
            response.body()?.byteStream().use { inputStream ->
                //拿到请求的 文件流 byte
                JsCacheManager.resJson = JSONObject(FileIOUtils.readStreamText(inputStream))
                val keys = JsCacheManager.resJson.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    if (JsCacheManager.resJson.get(key) is JSONObject) {  //判断是否是jsonObject
                        val assets = JsCacheManager.resJson.getJSONObject(key)
                        val keys = assets.keys()
                        val partUrl = "${AppEnvironment.baseUrl}/res/assets/${key}"
                        while (keys.hasNext()) {
                            val key = keys.next()
                            val key1 = assets.getString(key)
                            // Inside a group, only .png, .mp3 and .wav names are cached; other
                            // entries are skipped.
                            if (key.endsWith(".png") || key.endsWith(".mp3") || key.endsWith(".wav")) {
                                // The hashed value plus the name's last extension: group "ui" with
                                // "bg.png" → "c3d4" gives baseUrl/res/assets/ui/c3d4.png.
                                val url = partUrl + "/" + key1 + "." + key.split(".").last()
                                val file = File(jsCacheDir, CacheFileNames.getCacheFileName(url))
                                if (file.exists()) {
                                    // These URLs are checked against md5Json if listed there;
                                    // otherwise the file's MD5 must begin with the hashed name.
                                    if (JsCacheManager.isCacheValid(url, file)) {
                                        Log.d("JsCache2222", "读取res缓存>>>>   " + url)
                                    } else {
                                        file.delete()
                                        JsCacheManager.downloadFile(file, url)
                                    }
                                } else {
                                    JsCacheManager.downloadFile(file, url)
                                }
                            }
                        }
                        // The inner loop's key is scoped to that loop, so key here is again the
                        // outer group key.
                        Log.e("JsCacheWebviewClient", "  res json  key:  $key   " + JsCacheManager.resJson.getJSONObject(key).has("nan_1.png"))
                    } else {  //其他格式
                        Log.e("JsCacheWebviewClient", "  res json  key2:  $key ")
                        val key1 = JsCacheManager.resJson.getString(key)
                        // Extension is taken from the key's last dot: "config.json" → "e5f6" gives
                        // baseUrl/res/e5f6.json. Downloaded .json files here are not parsed
                        // further.
                        val url = AppEnvironment.baseUrl + "/res/" + key1 + "." + key.split(".").last()
                        val file = File(jsCacheDir, CacheFileNames.getCacheFileName(url))
                        if (file.exists()) {
                            if (JsCacheManager.isCacheValid(url, file)) {
                                Log.d("JsCache2222", "读取res 其他格式缓存>>>>   " + url)
                            } else {
                                file.delete()
                                JsCacheManager.downloadFile(file, url)
                            }
                        } else {
                            JsCacheManager.downloadFile(file, url)
                        }
                    }
                }
                Log.d("JsCacheWebviewClient", "获取resJson列表>>>>" + JsCacheManager.resJson + "    ")
            }
        } else {
            response.close()
        }
    }
}
