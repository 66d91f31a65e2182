package configs

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.zm.common.repository.http.okhttp.HttpResponse
import data.BaseEntity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

private val client by lazy {
    OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build()
}

/**
 * One request to the app's server: a form POST of [data] to [url] (a path under
 * AppEnvironment.baseUrl), with the device id and the user's token as headers.
 */
class KueRequest(private val context: Context) {
    var url = ""
    var isSynch = false
    var data: Map<String, Any?> = emptyMap()
    private var success: (HttpResponse) -> Unit = {}
    private var error: (Throwable) -> Unit = {}

    fun onSuccess(callback: (HttpResponse) -> Unit) {
        success = callback
    }

    fun onError(callback: (Throwable) -> Unit) {
        error = callback
    }

    internal fun run(): HttpResponse? {
        val form = FormBody.Builder()
        data.forEach { (k, v) -> if (v != null) form.add(k, v.toString()) }
        val request = Request.Builder()
            .url(AppEnvironment.baseUrl + url)
            .header("udi", Constants.appConfig.udi)
            .header("token", TokenManager.getToken(context))
            .post(form.build())
            .build()
        val call = client.newCall(request)
        if (isSynch) {
            return try {
                call.execute().use { HttpResponse(it.code(), it.body()?.string() ?: "") }.also(success)
            } catch (e: IOException) {
                error(e)
                null
            }
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = error(e)
            override fun onResponse(call: Call, response: Response) {
                val reply = response.use { HttpResponse(it.code(), it.body()?.string() ?: "") }
                try {
                    success(reply)
                } catch (e: Exception) {
                    error(e)
                }
            }
        })
        return null
    }
}

class KueOkHttp(private val context: Context) {
    /** Sends the request; when it is synchronous, returns the reply (null on a network error). */
    fun execute(block: KueRequest.() -> Unit): HttpResponse? = KueRequest(context).apply(block).run()
}

fun kueOkHttp(context: Context) = KueOkHttp(context)

private fun envelope(response: HttpResponse) = JsonParser.parseString(response.body).asJsonObject

/** The reply's errorCode (0 is success), or null when the body has none. */
fun getErrorCode(response: HttpResponse): Int? = try {
    envelope(response).get("errorCode")?.asInt
} catch (e: Exception) {
    null
}

fun getErrorMessage(response: HttpResponse): String? = try {
    envelope(response).get("errorMessage")?.asString
} catch (e: Exception) {
    null
}

/** The reply's "data" object as [cls]; a BaseEntity also carries the reply's code and message. */
fun <T> parseEntity(response: HttpResponse, cls: Class<T>): T {
    val json = envelope(response)
    val data = json.get("data")
    val entity = Gson().fromJson(if (data != null && data.isJsonObject) data else com.google.gson.JsonObject(), cls)
    if (entity is BaseEntity) {
        entity.errorCode = getErrorCode(response)
        entity.errorMessage = getErrorMessage(response)
    }
    return entity
}

/** The reply's "data" array as a list of [cls]; callers may cast it to MutableList. */
fun <T> parseList(response: HttpResponse, cls: Class<T>): List<T> {
    val data = envelope(response).get("data")
    if (data == null || !data.isJsonArray) return ArrayList()
    return Gson().fromJson(data, TypeToken.getParameterized(List::class.java, cls).type)
}
