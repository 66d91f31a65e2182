package com.zm.module.task.component

import ad.AdViewFactory
import ad.AdView
import ad.repository.AdConfigManager
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.tencent.smtt.sdk.ValueCallback
import androidx.appcompat.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import com.cynemex.module.weather.view.ProgressView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.tencent.smtt.sdk.WebChromeClient
import com.zm.common.BaseActivity
import com.zm.common.Kue
import com.zm.common.router.Router
import com.zm.common.util.ToastUtils
import com.zm.module.task.R
import com.zm.module.task.data.GameCoinEntity
import com.zm.module.task.viewmodel.GameViewModel
import helpers.MessageDisplay
import org.json.JSONObject
import utils.PermissionChecker
import configs.getErrorCode
import configs.getErrorMessage
import configs.kueOkHttp
import livedata.CoinInfoLiveData
import wendu.WVJBWebView

/**
 * The web pages on X5 (the "/module_task/page_x5" page, the task and activity tabs): sets their
 * bridge WebView up, registers the JS handlers the pages call and loads the pages; holds what the
 * handlers ask of it (coins, the game, reminders, ad link de-duplication).
 */
object WVJBWebX5ViewHelper {

    val instance = this

    val helper = this

    /** Ad links (long tracking URLs) already reported. */
    private val handledLongUrls = mutableSetOf<String>()

    /** The data of the page's last call that later steps read (game level and result, red-packet rain, phone). */
    var params = JSONObject()

    fun setup(fragment: Fragment, webView: WVJBWebView, chromeClient: WebChromeClient) {
        // the page may ask for files
        webView.webChromeClient = FileChooserChromeClient(fragment, chromeClient)
        webView.settings.domStorageEnabled = true
    }

    fun reload(webView: WVJBWebView) {
        webView.reload()
    }

    /** Loads [url] (when given) before the handlers are registered. */
    fun loadUrl(webView: WVJBWebView, url: String, arguments: Bundle?) {
        if (url.isNotEmpty()) webView.loadUrl(url)
    }

    /** Registers the page's handlers; video ads show in [root]. */
    fun bind(fragment: Fragment, webView: WVJBWebView, root: ViewGroup) {
        // links open inside the page
        webView.webViewClient = UrlOverrideWebViewClient(fragment, root)
        WVJBWebViewHelper.pageHandlers(fragment).forEach { (name, handler) -> webView.registerHandler(name, handler) }
        webView.registerHandler("refreshAndClear", ReloadHandler<Any, Any>(webView))
        webView.registerHandler("dateChoose", DateChooseHandler<Any, Any>(webView, fragment))
        webView.registerHandler("adLinkEvent", AdLinkHandler)
        webView.registerHandler("showNormalAdVideo", VideoCallbackHandler<Any, Any>(fragment, root, webView))
        webView.registerHandler("showGameVideo", GameVideoHandler<Any, Any>(fragment, root, webView))
        webView.registerHandler("showGuessVideo", GuessVideoHandler<Any, Any>(fragment, root, webView))
        webView.registerHandler("showSignInVideo", SignInVideoHandler<Any, Any>(fragment, root, webView))
        webView.registerHandler("showVideoAd", VideoAdHandler<Any, Any>(fragment, root, webView))
        webView.registerHandler("getConstellation", ConstellationGetHandler)
        webView.registerHandler("calendarPermission", CalendarPermissionHandler)
        webView.registerHandler("calendarReminder", CalendarReminderHandler)
        webView.registerHandler("callPhone", CallPhonePermissionHandler)
        webView.registerHandler("reset", ResetHandler)
        webView.registerHandler("downloadApk", ApkDownloadHandler)
        webView.registerHandler("fragmentAction", FragmentActionHandler(fragment, webView))
        webView.registerHandler("fragmentCall", FragmentCallHandler(fragment, webView))
        webView.registerHandler("jsCall", JsCallHandler(fragment, webView))
        webView.registerHandler("mineService", MineServiceHandler)
        webView.registerHandler("showPermissionDialog", FragmentHandler(fragment))
        val model = lazy(GameViewModelProvider(fragment))
        webView.registerHandler("gameAction", GameActionHandler(fragment, model, GameViewModel::level, webView))
        webView.registerHandler("gameLevel", GameLevelHandler(model, GameViewModel::level))
        webView.registerHandler("gameResult", GameResultHandler(model, GameViewModel::level, fragment, webView))
        webView.registerHandler("bindInviteCode", InviteCodeHandler(model, GameViewModel::level))
        model.value.gameCoin.observe(fragment, CoinUpdateObserver(fragment, model, GameViewModel::level, webView))
        model.value.coinInfo.observe(fragment, CoinObserver(fragment, model, GameViewModel::level, webView))
        model.value.inviteCoin.observe(fragment, CoinInfoObserver)
        model.value.doubleCoin.observe(fragment, CoinInfoObserver)
    }

    /** Loads [url] into the page's WebView under [root] unless it shows it already. */
    fun loadUrlIfNeeded(url: String, fragment: Fragment, root: ViewGroup) {
        val webView = root.findViewById<WVJBWebView>(R.id.webview)
        if (fragment.isAdded && webView.url != url) webView.loadUrl(url)
    }

    /** Tells the page it shows again (it refreshes what may have changed meanwhile). */
    fun resumeWebView(webView: WVJBWebView) {
        webView.callHandler("onResume")
    }

    fun pauseWebView(webView: WVJBWebView) {
        webView.callHandler("onPause")
    }

    /** Credits the user with [coin] coins the page awarded; the coin views then refresh. */
    fun addCoin(fragment: Fragment, coin: Int) {
        kueOkHttp(fragment.requireContext()).execute {
            url = "/task/addCoin"
            data = mapOf("coin" to coin)
            onSuccess {
                if (getErrorCode(it) == 0) {
                    CoinInfoLiveData.refresh()
                } else {
                    ToastUtils.show(getErrorMessage(it) ?: "金币领取失败")
                }
            }
            onError { ToastUtils.show("网络异常，金币领取失败") }
        }
    }

    /** The last link the page followed. */
    private var currentUrl = ""

    /** What a link tapped in the page opens there: web links as they are, nothing for other schemes. */
    fun resolveUrl(url: String): String? = url.takeIf { it.startsWith("http://") || it.startsWith("https://") }

    fun saveCurrentUrl(url: String) {
        currentUrl = url
    }

    /** The page under [root] follows a link: its progress bar shows for the new load. */
    fun handleUrl(url: String, fragment: Fragment, root: ViewGroup) {
        if (fragment.isAdded) root.findViewById<ProgressView>(R.id.progressView).visibility = View.VISIBLE
    }

    fun shouldHandleLongUrl(url: String): Boolean = synchronized(handledLongUrls) { url !in handledLongUrls }

    fun markLongUrlHandled(url: String) {
        synchronized(handledLongUrls) { handledLongUrls.add(url) }
    }

    /** The game reward popup on show. */
    lateinit var gameAdDialog: GameAdDialog

    /**
     * Tells the page the coins of the level just played (none when it was lost); coins won are
     * shown with the offer to double them.
     */
    fun handleGameCoin(fragment: Fragment, coin: GameCoinEntity?, model: GameViewModel, webView: WVJBWebView) {
        webView.callHandler("gameCoinCallback", coinJson(coin ?: GameCoinEntity(level = model.level)))
        if (coin == null || coin.coin <= 0 || !fragment.isAdded) return
        gameAdDialog = GameAdDialog.newInstance(coin.coin).apply {
            onReward = GameAdRewardAction(model, webView)
            onClose = GameAdDialogCloseAction()
        }
        gameAdDialog.show(fragment.childFragmentManager, "gameAdDialog")
    }

    /** Tells the page the user's coins in the game. */
    fun handleCoinInfo(fragment: Fragment, coin: GameCoinEntity?, model: GameViewModel, webView: WVJBWebView) {
        webView.callHandler("coinInfoCallback", coinJson(coin ?: GameCoinEntity(level = model.level)))
    }

    private fun coinJson(coin: GameCoinEntity) =
        JSONObject().put("coin", coin.coin).put("total", coin.total).put("level", coin.level).toString()

    /** The game page's {"action": ...}: "coinInfo" asks for the user's coins in the game. */
    fun handleGameAction(fragment: Fragment, data: String, model: GameViewModel, callback: WVJBWebView.WVJBResponseCallback<Any?>, webView: WVJBWebView) {
        when (val action = JSONObject(data).getString("action")) {
            "coinInfo" -> model.refresh()
            else -> throw IllegalArgumentException("unknown game action $action")
        }
    }

    /** The page's {"action": ...} on the page it shows in: "back" leaves it, "reload" loads it again. */
    fun handleFragmentAction(fragment: Fragment, data: String, callback: WVJBWebView.WVJBResponseCallback<Any>, webView: WVJBWebView) {
        when (JSONObject(data).optString("action")) {
            "back" -> Router.back()
            "reload" -> reload(webView)
            else -> {
                callback.onResult("0")
                return
            }
        }
        callback.onResult("1")
    }

    /** The sign-in popup on show. */
    lateinit var signInDialog: SignInDialog

    /** The lucky wheel's popup on show. */
    lateinit var lotteryDialog: LotteryDialog

    /** A page's ad offer on show. */
    lateinit var normalAdDialog: NormalAdDialog

    /** The game's offer to jump a level on show, and what closes it. */
    lateinit var jumpAdDialog: JumpAdDialog
    lateinit var jumpAdViewModel: JumpAdViewModel

    /** The page's call that opened the jump-ad popup ("level", "callBack"). */
    var args = JSONObject()

    /**
     * The page's {"dialog": ...} to show over the page: "signIn" (the day's sign-in, "day"), with
     * its reward doubled by a video; "lottery" (the wheel's offer of "type" 1 a spin, 2 extra
     * coins) for a video; "normalAd" (the offer of the page's "adType" and its "index" for the
     * video of "video_pos", its result to the page's "callBack"; the page's "code" is the step its
     * ad is at: 3 or 5 done, 6 refreshes the game); "jumpAd" (jump to the game's "level" for a
     * video, then the page's "callBack"). The page hears of the videos' rewards.
     */
    fun handleFragmentCall(fragment: Fragment, data: String, callback: WVJBWebView.WVJBResponseCallback<Any>, webView: WVJBWebView) {
        val json = JSONObject(data)
        when (json.optString("dialog")) {
            "signIn" -> {
                val day = json.getInt("day")
                signInDialog = SignInDialog.newInstance(day).apply {
                    onDoubleClick = SignInDoubleClickAction(day)
                    onVideoReward = SignInVideoCallbackAction(webView)
                }
                signInDialog.show(fragment.childFragmentManager, "signInDialog")
            }
            "lottery" -> {
                val type = json.getInt("type")
                lotteryDialog = LotteryDialog().apply {
                    onShow = LotteryDialogShowAction(type)
                    onReward = LotteryDialogDismissAction(type, webView)
                }
                lotteryDialog.show(fragment.childFragmentManager, "lotteryDialog")
            }
            "normalAd" -> {
                val adType = json.getString("adType")
                val callBack = json.getString("callBack")
                normalAdDialog = NormalAdDialog.newInstance(json.getString("video_pos")).apply {
                    onShow = NormalAdStepAction(json.optInt("code"), webView, adType, GameViewModelProvider(fragment)())
                    onFinish = NormalAdFinishAction
                    onResult = NormalAdResultAction(adType, webView, callBack)
                    onClose = NormalAdCloseAction(webView, callBack, adType, json.getInt("index"))
                }
                normalAdDialog.show(fragment.childFragmentManager, "normalAdDialog")
            }
            "jumpAd" -> {
                args = json
                jumpAdViewModel = JumpAdViewModel()
                jumpAdDialog = JumpAdDialog().apply {
                    onJump = JumpAdDialogAction(GameViewModelProvider(fragment)(), webView)
                    onClose = JumpAdDialogCloseAction()
                }
                jumpAdDialog.show(fragment.childFragmentManager, "jumpAdDialog")
            }
            else -> {
                callback.onResult("0")
                return
            }
        }
        callback.onResult("1")
    }

    /** What the reward video asked for last does once it rewarded. */
    private var adReward: () -> Unit = {}

    /** Plays the reward video of [slot] in [container]; without an ad to show there, rewards at once. */
    fun playRewardVideo(owner: LifecycleOwner, slot: String, container: ViewGroup, reward: () -> Unit) {
        if (!AdConfigManager.hasAvailableStrategy(slot)) {
            reward()
            return
        }
        adReward = reward
        AdViewFactory.requestAd(slot)?.observe(owner, AdResultObserver(container))
    }

    /** The reward video loaded for [playRewardVideo] shows: its reward goes to the one who asked. */
    fun showAd(ad: AdView?) {
        val reward = adReward
        ad?.onReward { reward() }
    }

    /** The page's {"callBack": ..., "data": ...}: its function "callBack" is called with the data; answered with nothing. */
    fun handleJsCall(fragment: Fragment, data: String, callback: WVJBWebView.WVJBResponseCallback<Any?>, webView: WVJBWebView) {
        val json = JSONObject(data)
        webView.callHandler(json.getString("callBack"), json.opt("data"))
        callback.onResult(null)
    }

    /** Gets the files the page asked for (null when it gets none). */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    fun setFilePathCallback(callback: ValueCallback<Array<Uri>>?) {
        filePathCallback = callback
    }

    /** Lets the user pick with [intent]; the picked files go to the page. */
    fun launchFileChooser(fragment: Fragment, intent: Intent?) {
        val callback = filePathCallback
        if (intent == null) {
            callback?.onReceiveValue(null)
            return
        }
        lateinit var launcher: ActivityResultLauncher<Intent>
        launcher = fragment.requireActivity().activityResultRegistry.register("file_chooser", ActivityResultContracts.StartActivityForResult()) {
            val picked = it.data?.data
            callback?.onReceiveValue(if (it.resultCode == Activity.RESULT_OK && picked != null) arrayOf(picked) else null)
            launcher.unregister()
        }
        launcher.launch(intent)
    }

    /** Explains what the app asks permissions for and asks for those not granted yet. */
    fun showPermissionDialog(fragment: Fragment) {
        val permissions = PermissionChecker.requiredPermissions() + PermissionChecker.extraPermissions()
        AlertDialog.Builder(fragment.requireContext())
            .setTitle("权限说明")
            .setMessage("开启电话和日历权限，领取金币、签到和红包雨提醒不错过")
            .setPositiveButton("去开启") { _, _ -> fragment.requestPermissions(permissions, 6) }
            .setNegativeButton("取消", null)
            .show()
    }

    /** Reminds the user of the red-packet rain [day] at [time] ("HH:mm"), every day. */
    fun saveRedPacket(day: String, time: String) {
        val hour = time.substringBefore(':').trim().toInt()
        Kue.instance.sharedPreferences.edit().putString("red_packet_rain", "$day $time").apply()
        MessageDisplay.addCalendarEvent(BaseActivity.currentActivity(), RED_PACKET_RAIN_TITLE, hour)
    }

    /** The sign-in reminder of the [day]-th day of the sign-in week is off. */
    fun cancelCalendar(day: Int) {
        Kue.instance.sharedPreferences.edit().remove("sign_in_reminder_$day").apply()
    }

    /** The sign-in reminder of the [day]-th day of the sign-in week is on: daily calendar events (with the task tips). */
    fun enableCalendar(day: Int) {
        Kue.instance.sharedPreferences.edit().putBoolean("sign_in_reminder_$day", true).apply()
        MessageDisplay.addCalendarEvent(BaseActivity.currentActivity(), SIGN_IN_TITLE, SIGN_IN_HOUR)
        refreshCalendarDataTips()
    }

    private const val RED_PACKET_RAIN_TITLE = "【示例应用】超级红包雨，瓜分100万，每天整点不间断！"
    private const val SIGN_IN_TITLE = "【示例应用】签到领金币啦!"
    private const val SIGN_IN_HOUR = 8
}
