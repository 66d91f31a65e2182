/*
 * Handles the OkHttp result for one cache file: a 200 body is copied into targetFile, while a
 * network failure, any other status or a copy error deletes the file.
 */
package utils

import android.util.Log
import com.zm.common.util.FileIOUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class FileDownloadCallback(private val targetFile: File, private val url: String) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        Log.d("JsCacheWebviewClient", "缓存失败>>>>" + e.toString())
        targetFile.delete()
    }

    override fun onResponse(call: Call, response: Response) {
        if (response.code() == 200) {
            try {
                response.body()?.byteStream().use { inputStream ->
                    FileOutputStream(targetFile).use { outputStream ->
                        FileIOUtils.copyStream(inputStream, outputStream)
                        Log.d("JsCacheWebviewClient", "缓存完成downLoadFile>>>>$url")
                    }
                }
            } catch (e: IOException) {
                targetFile.delete()
                // The partly written file is removed before the IOException is rethrown on
                // OkHttp's callback thread.
                throw e
            }
        } else {
            response.body()?.close()
            targetFile.delete()
        }
    }
}
