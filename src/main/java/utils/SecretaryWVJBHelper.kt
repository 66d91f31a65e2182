/*
 * Lets a page in a WVJBWebView call native features by name: navigation, SharedPreferences reads
 * and writes, event tracking, login checks, reload, closing the host, device details, rewarded
 * video ads and a character image. The two public entry points set up the WebView and register the
 * same handler names, one for a DialogFragment host and one for an AppCompatActivity host. The
 * handlers that close the host differ in kind, and so does the lifecycle owner used for ad
 * results. Handlers that take input parse data.toString() as a JSON object and usually reply "1"
 * on success and "0" on a caught failure. The Kue SharedPreferences instance is state shared by
 * setValue, valueGet and changeSecretaryImg.
 */
package utils

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.smtt.sdk.WebSettings
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.router.Router
import com.zm.common.util.ToastUtils
import ad.AdViewFactory
import ad.AdViewPool
import ad.repository.AdConfigManager
import configs.AppEnvironment
import configs.Constants
import configs.TokenManager
import helpers.EventTracker
import org.json.JSONException
import org.json.JSONObject
import wendu.WVJBWebView

/**
 * 助手相关 WebView JS 交互处理器
 */
object SecretaryWVJBHelper {

    private const val TAG = "SecretaryWVJBHelper"

    /**
     * 在 DialogFragment 中注册全部 WVJB handler
     */
    fun registerDialogHandlers(
        activity: DialogFragment,
        webview: WVJBWebView,
        root_view: ViewGroup,
        hardware: Boolean = true
    ) {
        // Lets media in the page start playing without a user tap first.
        webview.settings.mediaPlaybackRequiresUserGesture = false
        // With hardware true, which is the default, the view renders through a hardware layer at
        // high render priority. Passing false leaves both settings untouched.
        if (hardware) {
            webview.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        // Each name is the string the page uses when it calls into native code, so renaming one
        // here also needs the same change on the page side.
        webview.registerHandler("goBack", GoBackHandler)
        webview.registerHandler("goWebViewPage", OpenPageHandler)

        // setSafeBrowsingWhitelist exists only from API 27 (O_MR1), so older devices skip it. Its
        // result callback ignores whether the list was applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            WebView.setSafeBrowsingWhitelist(listOf("webapp.example"), EmptyValueCallback)
        }
        webview.registerHandler("setValue", SetValueHandler)
        webview.registerHandler("valueGet", GetValueHandler)
        webview.registerHandler("bigDataOnEvent", BigDataEventHandler)
        webview.registerHandler("checkLogin", CheckLoginHandler)
        webview.registerHandler("checkLoginForLogin", CheckLoginForLoginHandler)
        // RefreshAndClear and DismissDialog keep a reference to this webview and this fragment.
        // For that reason they are built for each registration, while the other handlers are
        // shared singletons.
        webview.registerHandler("refreshAndClear", RefreshAndClearHandler(webview))
        webview.registerHandler("finishActivity", DismissDialogHandler(activity))
        webview.registerHandler("getEquipmentInformation", DeviceInfoHandler)

        // 播放激励视频，获得奖励后回调 JS
        webview.registerHandler("showNormalAdVideo", WVJBWebView.WVJBHandler<Any, Any> { data, callback ->
            try {
                // When AdConfigManager reports an unusual config, the handler returns at once: no
                // toast, no ad request and no reply to the page.
                if (AdConfigManager.hasUnusualConfig()) return@WVJBHandler

                // callBack names the page-side handler to call on reward, video_pos selects the ad
                // slot and transId is handed back to that page handler. Any missing key falls back
                // to an empty string.
                val json = JSONObject(data.toString())
                val callBack = if (json.has("callBack")) json.getString("callBack") else ""
                val videoPos = if (json.has("video_pos")) json.getString("video_pos") else ""
                val transId = if (json.has("transId")) json.getString("transId") else ""

                ToastUtils.show("正在加载视频")

                // If a strategy exists for this slot, the ad is requested and the page is called
                // only after the reward fires. Without a strategy, callBack is called straight
                // away with transId and no video is shown.
                if (AdConfigManager.hasAvailableStrategy(videoPos)) {
                    val liveData = AdViewFactory.requestAd(videoPos)
                    // The result LiveData is observed with the dialog fragment as lifecycle owner,
                    // so delivery follows the fragment's lifecycle. If requestAd returns null, no
                    // observer is attached and callBack is never called.
                    liveData?.observe(activity) { adResult ->
                        if (adResult != null && adResult.isSuccess()) {
                            // Only a non-null, successful result is shown, and it is shown inside
                            // root_view.
                            val adView = AdViewPool.instance.showFromAdWorkInfo(adResult, root_view)
                            // As an example, the payload
                            // {"callBack":"onVideoDone","video_pos":"p1","transId":"t9"} leads to
                            // callHandler("onVideoDone","t9") once the reward fires.
                            adView?.onReward {
                                webview.callHandler(callBack, transId)
                            }
                        }
                    }
                } else {
                    webview.callHandler(callBack, transId)
                }

                // This "1" only means the flow was started. It is sent before the ad loads or pays
                // out, so the page learns the outcome only through its callBack.
                callback.onResult("1")
            } catch (e: Throwable) {
                e.printStackTrace()
                // Any Throwable, such as a payload that is not a JSON object, is reported to the
                // page as "0".
                callback.onResult("0")
            }
        })

        webview.registerHandler("changeSecretaryImg", ChangeImageHandler)
    }

    /**
     * 在 AppCompatActivity 中注册全部 WVJB handler
     */
    fun registerActivityHandlers(
        activity: AppCompatActivity,
        webview: WVJBWebView,
        root_view: ViewGroup,
        hardware: Boolean = true
    ) {
        // Sets up the WebView and registers the same handler names as registerDialogHandlers. The
        // differences are that finishActivity finishes the Activity and that ad results are
        // observed with the Activity as lifecycle owner.
        webview.settings.mediaPlaybackRequiresUserGesture = false
        if (hardware) {
            webview.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        webview.registerHandler("goBack", ActivityGoBackHandler)
        webview.registerHandler("goWebViewPage", ActivityOpenPageHandler)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            WebView.setSafeBrowsingWhitelist(listOf("webapp.example"), ActivityEmptyValueCallback)
        }
        webview.registerHandler("setValue", ActivitySetValueHandler)
        webview.registerHandler("valueGet", ActivityGetValueHandler)
        webview.registerHandler("bigDataOnEvent", ActivityBigDataEventHandler)
        webview.registerHandler("checkLogin", ActivityCheckLoginHandler)
        webview.registerHandler("checkLoginForLogin", ActivityCheckLoginForLoginHandler)
        webview.registerHandler("refreshAndClear", ActivityRefreshAndClearHandler(webview))
        // The page uses the same name "finishActivity" for both hosts. Here it finishes the
        // Activity, while the dialog variant dismisses the fragment.
        webview.registerHandler("finishActivity", FinishActivityHandler(activity))
        webview.registerHandler("getEquipmentInformation", ActivityDeviceInfoHandler)

        webview.registerHandler("showNormalAdVideo", WVJBWebView.WVJBHandler<Any, Any> { data, callback ->
            try {
                if (AdConfigManager.hasUnusualConfig()) return@WVJBHandler

                val json = JSONObject(data.toString())
                val callBack = if (json.has("callBack")) json.getString("callBack") else ""
                val videoPos = if (json.has("video_pos")) json.getString("video_pos") else ""
                val transId = if (json.has("transId")) json.getString("transId") else ""

                ToastUtils.show("正在加载视频")

                if (AdConfigManager.hasAvailableStrategy(videoPos)) {
                    val liveData = AdViewFactory.requestAd(videoPos)
                    // Observed with the Activity as lifecycle owner, so delivery of the ad result
                    // follows the Activity's lifecycle.
                    liveData?.observe(activity) { adResult ->
                        if (adResult != null && adResult.isSuccess()) {
                            val adView = AdViewPool.instance.showFromAdWorkInfo(adResult, root_view)
                            adView?.onReward {
                                webview.callHandler(callBack, transId)
                            }
                        }
                    }
                } else {
                    webview.callHandler(callBack, transId)
                }

                // As in the dialog variant, "1" is sent as soon as the flow starts, not when the
                // reward is granted.
                callback.onResult("1")
            } catch (e: Throwable) {
                e.printStackTrace()
                callback.onResult("0")
            }
        })

        webview.registerHandler("changeSecretaryImg", ActivityChangeImageHandler)
    }

    // === WVJB Handler 实现类 ===

    /** 返回上级页面 */
    private object GoBackHandler : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            // Navigation goes through Router rather than the WebView's own history, and the page
            // gets no reply.
            Router.back()
        }
    }

    /** 打开新页面 */
    private object OpenPageHandler : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            // data must be a JSON object string. A url value is appended to AppEnvironment.baseUrl
            // and opened on the "/module_task/page" route; for example, "/task/1" becomes baseUrl
            // + "/task/1". Without a url key, nothing happens.
            val json = JSONObject(data.toString())
            if (json.has("url")) {
                val url = json.getString("url")
                Router.navigate("/module_task/page", mapOf("url" to AppEnvironment.baseUrl + url))
            }
        }
    }

    /** 空值回调 */
    private object EmptyValueCallback : ValueCallback<Boolean> {
        /**
         * Exists only because setSafeBrowsingWhitelist needs a result callback; the Boolean it
         * receives is ignored.
         */
        override fun onReceiveValue(value: Boolean?) {}
    }

    /** 主动设置数据 */
    private object SetValueHandler : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                // Both "key" and "value" are required: getString throws when either is missing,
                // which ends in the catch and a "0" reply. Writing the same key again overwrites
                // the earlier value.
                val json = JSONObject(data.toString())
                val sp = Kue.instance.sharedPreferences
                val editor = sp.edit()
                editor.putString(json.getString("key"), json.getString("value"))
                // apply() writes to disk asynchronously, so "1" can be sent before the value is
                // persisted. Reads through the same SharedPreferences instance see the new value
                // at once.
                editor.apply()
                callback.onResult("1")
            } catch (e: Throwable) {
                e.printStackTrace()
                callback.onResult("0")
            }
        }
    }

    /** 主动获取数据 */
    private object GetValueHandler : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                val json = JSONObject(data.toString())
                // The key "SAVE_TOKEN" is answered from TokenManager instead of SharedPreferences.
                // Any other key is read from SharedPreferences and yields "-1" if it was never
                // stored; for example, valueGet {"key":"k"} before any setValue of "k" returns
                // "-1".
                val result = if (json.getString("key") == "SAVE_TOKEN") {
                    TokenManager.getToken(BaseApplication.getApp())
                } else {
                    val sp = Kue.instance.sharedPreferences
                    sp.getString(json.getString("key"), "-1")
                }
                callback.onResult(result)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /** 埋点上报 */
    private object BigDataEventHandler : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                val json = JSONObject(data.toString())
                if (json.has("act")) {
                    // act and data must be JSON strings, because a number or other type fails the
                    // cast and the handler replies "0". data is split on commas: "a,b,c" gives [a,
                    // b, c], and "" gives the one-element list [""]. Without act nothing is
                    // tracked, and on success no reply is sent.
                    val act = json.get("act") as String
                    if (json.has("data")) {
                        val extras = (json.get("data") as String).split(",")
                        EventTracker.track(act, extras)
                    } else {
                        EventTracker.track(act, emptyList())
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                callback.onResult("0")
            }
        }
    }

    /** 检查登录 */
    private object CheckLoginHandler : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                // Replies with the Boolean negation of isLogin(), so the page gets true when
                // isLogin() is false. Only an exception turns the reply into the string "0".
                callback.onResult(!Constants.appConfig.isLogin())
            } catch (e: Exception) {
                callback.onResult("0")
            }
        }
    }

    /** 检查登录并跳转登录页 */
    private object CheckLoginForLoginHandler : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                // When isLogin() is false, the page gets true and nothing else happens. Otherwise
                // the login route opens with the page's "from" value (empty when absent), an event
                // is tracked and the page gets false.
                if (!Constants.appConfig.isLogin()) {
                    callback.onResult(true)
                } else {
                    val json = JSONObject(data.toString())
                    val from = if (json.has("from")) json.getString("from") else ""
                    Router.navigate("/module_mine/index/login", mapOf("from" to from))
                    if (from != null) {
                        // The two "null" entries are literal strings, and from goes last; for
                        // example, from "home" gives [login, login_click, null, null, home].
                        EventTracker.track("user_action", listOf("login", "login_click", "null", "null", from))
                    }
                    callback.onResult(false)
                }
            } catch (e: Exception) {
                callback.onResult("0")
            }
        }
    }

    /** 刷新并清空历史 (DialogFragment 版本) */
    private class RefreshAndClearHandler(
        private val webview: WVJBWebView
    ) : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                // The reply "1" means both reload() and clearHistory() returned without throwing,
                // not that the new load has finished.
                webview.reload()
                webview.clearHistory()
                callback.onResult("1")
            } catch (e: Exception) {
                callback.onResult("0")
            }
        }
    }

    /** 关闭 Dialog (DialogFragment 版本) */
    private class DismissDialogHandler(
        private val fragment: DialogFragment
    ) : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                // dismissAllowingStateLoss closes the dialog even after the host has saved its
                // state, where a plain dismiss would throw. The reply is sent after the dismiss
                // call.
                fragment.dismissAllowingStateLoss()
                callback.onResult("1")
            } catch (e: Exception) {
                callback.onResult("0")
            }
        }
    }

    /** 关闭 Activity (AppCompatActivity 版本) */
    private class FinishActivityHandler(
        private val activity: AppCompatActivity
    ) : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                // finish() only asks the Activity to close, so "1" is sent while the Activity and
                // this WebView are still alive.
                activity.finish()
                callback.onResult("1")
            } catch (e: Exception) {
                callback.onResult("0")
            }
        }
    }

    /** 获取设备信息 */
    private object DeviceInfoHandler : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                // Builds one flat JSON object of platform, app version, token, device identifiers
                // and user identifiers, and replies with the object itself rather than a string.
                // Only JSONException is caught here, so exceptions of other types are not turned
                // into "0".
                val root = JSONObject()
                root.put("platform", "android")
                val appConfig = Constants.appConfig
                root.put("version", appConfig.version())
                root.put("token", TokenManager.getToken(BaseApplication.getApp()))
                root.put("android_device_id", appConfig.deviceId())
                root.put("android_imei", appConfig.imei())
                root.put("android_uuid", appConfig.uuid())
                root.put("udi", appConfig.udi)
                root.put("uid", Constants.userId)
                root.put("qid", appConfig.qid)
                callback.onResult(root)
            } catch (e: JSONException) {
                e.printStackTrace()
                callback.onResult("0")
            }
        }
    }

    /** 更换角色图像 */
    private object ChangeImageHandler : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                val json = JSONObject(data.toString())
                // An absent or empty imgUrl skips both storage and broadcast, but the handler
                // still replies "1".
                val imgUrl = if (json.has("imgUrl")) json.getString("imgUrl") else ""
                if (imgUrl.isNotEmpty()) {
                    // The relative imgUrl is placed under the assets path; for example,
                    // "role/a.png" becomes baseUrl + "/res/assets/role/a.png".
                    val characterUrl = AppEnvironment.baseUrl + "/res/assets/" + imgUrl
                    val sp = Kue.instance.sharedPreferences
                    val editor = sp.edit()
                    editor.putString("character_url", characterUrl)
                    editor.apply()
                    // The full URL is saved under "character_url" and also posted on the
                    // LiveEventBus channel of the same name. Current observers get it at once, and
                    // later readers can load it from preferences.
                    LiveEventBus.get("character_url", String::class.java).post(characterUrl)
                }
                callback.onResult("1")
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onResult("0")
            }
        }
    }

    // === Activity 版本 Handler ===

    private object ActivityGoBackHandler : WVJBWebView.WVJBHandler<Any, Any> {
        /**
         * Activity-host counterpart of GoBackHandler: it goes back through Router and sends no
         * reply.
         */
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            Router.back()
        }
    }

    /**
     * Activity-host counterpart of OpenPageHandler, with the same payload, the same baseUrl prefix
     * and the same route.
     */
    private object ActivityOpenPageHandler : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            val json = JSONObject(data.toString())
            if (json.has("url")) {
                val url = json.getString("url")
                Router.navigate("/module_task/page", mapOf("url" to AppEnvironment.baseUrl + url))
            }
        }
    }

    /**
     * Activity-host counterpart of EmptyValueCallback, passed to setSafeBrowsingWhitelist.
     */
    private object ActivityEmptyValueCallback : ValueCallback<Boolean> {
        override fun onReceiveValue(value: Boolean?) {}
    }

    /**
     * Activity-host counterpart of SetValueHandler. It writes to the same Kue SharedPreferences,
     * so values set under one host can be read under the other.
     */
    private object ActivitySetValueHandler : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                val json = JSONObject(data.toString())
                val sp = Kue.instance.sharedPreferences
                val editor = sp.edit()
                editor.putString(json.getString("key"), json.getString("value"))
                editor.apply()
                callback.onResult("1")
            } catch (e: Throwable) {
                e.printStackTrace()
                callback.onResult("0")
            }
        }
    }

    /**
     * Activity-host counterpart of GetValueHandler, including the SAVE_TOKEN case and the "-1"
     * default.
     */
    private object ActivityGetValueHandler : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                val json = JSONObject(data.toString())
                val result = if (json.getString("key") == "SAVE_TOKEN") {
                    TokenManager.getToken(BaseApplication.getApp())
                } else {
                    val sp = Kue.instance.sharedPreferences
                    sp.getString(json.getString("key"), "-1")
                }
                callback.onResult(result)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Activity-host counterpart of BigDataEventHandler, splitting data on commas in the same way.
     */
    private object ActivityBigDataEventHandler : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                val json = JSONObject(data.toString())
                if (json.has("act")) {
                    val act = json.get("act") as String
                    if (json.has("data")) {
                        val extras = (json.get("data") as String).split(",")
                        EventTracker.track(act, extras)
                    } else {
                        EventTracker.track(act, emptyList())
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                callback.onResult("0")
            }
        }
    }

    /**
     * Activity-host counterpart of CheckLoginHandler, replying with the negation of isLogin().
     */
    private object ActivityCheckLoginHandler : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                callback.onResult(!Constants.appConfig.isLogin())
            } catch (e: Exception) {
                callback.onResult("0")
            }
        }
    }

    /**
     * Activity-host counterpart of CheckLoginForLoginHandler, using the same login route and the
     * same tracked event.
     */
    private object ActivityCheckLoginForLoginHandler : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                if (!Constants.appConfig.isLogin()) {
                    callback.onResult(true)
                } else {
                    val json = JSONObject(data.toString())
                    val from = if (json.has("from")) json.getString("from") else ""
                    Router.navigate("/module_mine/index/login", mapOf("from" to from))
                    if (from != null) {
                        EventTracker.track("user_action", listOf("login", "login_click", "null", "null", from))
                    }
                    callback.onResult(false)
                }
            } catch (e: Exception) {
                callback.onResult("0")
            }
        }
    }

    /**
     * Activity-host counterpart of RefreshAndClearHandler. It holds its own WebView reference and
     * is built for each registration.
     */
    private class ActivityRefreshAndClearHandler(
        private val webview: WVJBWebView
    ) : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                webview.reload()
                webview.clearHistory()
                callback.onResult("1")
            } catch (e: Exception) {
                callback.onResult("0")
            }
        }
    }

    /**
     * Activity-host counterpart of DeviceInfoHandler, building the same JSON fields and likewise
     * catching only JSONException.
     */
    private object ActivityDeviceInfoHandler : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                val root = JSONObject()
                root.put("platform", "android")
                val appConfig = Constants.appConfig
                root.put("version", appConfig.version())
                root.put("token", TokenManager.getToken(BaseApplication.getApp()))
                root.put("android_device_id", appConfig.deviceId())
                root.put("android_imei", appConfig.imei())
                root.put("android_uuid", appConfig.uuid())
                root.put("udi", appConfig.udi)
                root.put("uid", Constants.userId)
                root.put("qid", appConfig.qid)
                callback.onResult(root)
            } catch (e: JSONException) {
                e.printStackTrace()
                callback.onResult("0")
            }
        }
    }

    /**
     * Activity-host counterpart of ChangeImageHandler. It writes the same "character_url"
     * preference and posts on the same channel, so an image change from either host reaches
     * listeners of both.
     */
    private object ActivityChangeImageHandler : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                val json = JSONObject(data.toString())
                val imgUrl = if (json.has("imgUrl")) json.getString("imgUrl") else ""
                if (imgUrl.isNotEmpty()) {
                    val characterUrl = AppEnvironment.baseUrl + "/res/assets/" + imgUrl
                    val sp = Kue.instance.sharedPreferences
                    val editor = sp.edit()
                    editor.putString("character_url", characterUrl)
                    editor.apply()
                    LiveEventBus.get("character_url", String::class.java).post(characterUrl)
                }
                callback.onResult("1")
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onResult("0")
            }
        }
    }
}
