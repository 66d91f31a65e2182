/*
 * Drives the task tab's web page and the other web pages through their JavaScript bridge under
 * Robolectric and AppRule. Each call is sent the way the page's script would send it, and the
 * app's replies are read back from the bridge's queue. ask sends a message and waits for the
 * answer carrying the same callback id. Every other message fetched in that wait is kept in
 * unread. pageCalls then combines those kept messages with newly fetched ones and picks out the
 * app's calls of named page handlers. Since both helpers take from the same queue, tests mix ask
 * and pageCalls in order, and a message pageCalls skips is not seen again. Side effects are
 * checked against AppRule's server: coins, recorded requests and tokens.
 */
package com.zm.module.task.component

import android.view.View
import android.view.ViewGroup
import com.cynemex.weather.AppRule
import com.cynemex.weather.R
import com.cynemex.weather.component.MainFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zm.common.Kue
import com.zm.common.router.Router
import component.calendar.DateChooseDialog
import configs.AppEnvironment
import configs.Constants
import configs.TokenManager
import data.UserInfoEntity
import livedata.WxBindStateLiveData
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.Manifest
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import wendu.WVJBWebView

@RunWith(RobolectricTestRunner::class)
class TaskTabTest {
    @get:Rule
    val app = AppRule()

    /**
     * Launches the app, selects the bottom item titled "任务", and waits until the TaskFragment is
     * visible and has a view. The bridge is then read from the WVJBWebView's underlying
     * android.webkit.WebView, where the app registered it as a JavaScript interface under
     * WVJBWebView.INTERFACE_NAME.
     */
    private fun startOnTaskTab(): Pair<TaskFragment, WVJBWebView.Bridge> {
        val activity = app.launch().get()
        app.waitFor("main screen") { app.page() is MainFragment }
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val task = (0 until nav.menu.size()).map { nav.menu.getItem(it) }.first { it.title == "任务" }
        nav.selectedItemId = task.itemId
        val main = app.page() as MainFragment
        app.waitFor("task tab shown") {
            main.childFragmentManager.fragments.any { it is TaskFragment && it.isVisible && it.view != null }
        }
        val tab = main.childFragmentManager.fragments.first { it is TaskFragment } as TaskFragment
        val web = tab.requireView().findViewById<WVJBWebView>(com.zm.module.task.R.id.webview)
        val bridge = shadowOf(web.view as android.webkit.WebView)
            .getJavascriptInterface(WVJBWebView.INTERFACE_NAME) as WVJBWebView.Bridge
        return tab to bridge
    }

    /** The messages for the page that came with the answers [ask] waited for. */
    private val unread = mutableListOf<JSONObject?>()

    /** Sends [handler] a call as the page's script does and waits for the answer to it. */
    private fun ask(bridge: WVJBWebView.Bridge, handler: String, data: String, id: String): Any? {
        // The callback id must be unique within a test, because the answer is matched only by its
        // responseId.
        bridge.notice("""{"handlerName":"$handler","data":$data,"callbackId":"$id"}""")
        var answer: JSONObject? = null
        app.waitFor("answer to $handler") {
            val queue = JSONArray(bridge.fetchQueue())
            val messages = (0 until queue.length()).map { queue.getJSONObject(it) }
            answer = messages.firstOrNull { it.optString("responseId") == id }
            // Whatever came in the same batch besides the answer is kept for pageCalls. When no
            // answer has come yet, subtracting null removes nothing.
            unread += messages - answer
            answer != null
        }
        // responseData keeps its JSON type: here a string such as "1", a boolean, or
        // JSONObject.NULL.
        return answer!!.get("responseData")
    }

    @Test
    fun theTaskAndActivityTabsShowTheirPagesFromTheStart() {
        val (tab, _) = startOnTaskTab()
        val web = tab.requireView().findViewById<WVJBWebView>(com.zm.module.task.R.id.webview)
        assertEquals(AppEnvironment.taskUrl(), shadowOf(web.view as android.webkit.WebView).lastLoadedUrl)
        // the task page has no title bar
        assertEquals(View.GONE, tab.requireView().findViewById<View>(com.zm.module.task.R.id.app_bar).visibility)
    }

    @Test
    fun thePageReachesTheHandlersThroughTheBridge() {
        val (_, page) = startOnTaskTab()
        // a value the page keeps comes back to it
        assertEquals("1", ask(page, "setValue", """{"key":"task_earned","value":"40"}""", "cb_1"))
        assertEquals("40", ask(page, "valueGet", """{"key":"task_earned"}""", "cb_2"))
        // A key that was never stored is answered "-1", not null.
        assertEquals("-1", ask(page, "valueGet", """{"key":"never_set"}""", "cb_3"))
        // The SAVE_TOKEN key reads the app's stored token instead of a value kept by the page.
        assertEquals(TokenManager.getToken(Kue.instance.context), ask(page, "valueGet", """{"key":"SAVE_TOKEN"}""", "cb_4"))

        val info = JSONObject(ask(page, "getEquipmentInformation", "null", "cb_5") as String)
        assertEquals("android", info.getString("platform"))
        assertEquals(Constants.appConfig.udi, info.getString("udi"))
        assertEquals(TokenManager.getToken(Kue.instance.context), info.getString("token"))

        // coins the page awards reach the server
        val token = TokenManager.getToken(Kue.instance.context)
        val before = app.server.coins(token)
        // The amount is read from the "coin" key. With it the call is answered "1" and the server
        // balance rises by 30. The same number under "amount" is answered "0".
        assertEquals("1", ask(page, "addCoin", """{"coin":30}""", "cb_6"))
        app.waitFor("coins added") { app.server.coins(token) == before + 30 }
        assertEquals("0", ask(page, "addCoin", """{"amount":30}""", "cb_7"))

        // a name no handler has is not answered, and the bridge goes on
        page.notice("""{"handlerName":"noSuchHandler","data":null,"callbackId":"cb_8"}""")
        // The unknown handler gets no answer. The next call still gets its own answer, and that
        // answer holds nothing of cb_8.
        assertEquals(false, ask(page, "checkLogin", "null", "cb_9").toString().contains("cb_8"))

        // the date picker opens for the page's date and its choice comes back to the page
        assertEquals("1", ask(page, "dateChoose", """{"date":"2025-01-29"}""", "cb_11"))
        val main = app.page() as MainFragment
        // The picker is added to the main screen's child fragment manager under the tag
        // "dateChooseDialog", not to the task tab's.
        app.waitFor("date dialog") { (main.childFragmentManager.findFragmentByTag("dateChooseDialog") as DateChooseDialog?)?.view != null }
        (main.childFragmentManager.findFragmentByTag("dateChooseDialog") as DateChooseDialog).requireView()
            .findViewById<View>(R.id.tv_btn_confirm).performClick()
        var chosen: JSONObject? = null
        app.waitFor("the page told") {
            val queue = JSONArray(page.fetchQueue())
            chosen = (0 until queue.length()).map { queue.getJSONObject(it) }.firstOrNull { it.optString("handlerName") == "changeHangli" }
            chosen != null
        }
        // The chosen date comes back to the page through its changeHangli handler, as solarDate,
        // with month and day written without leading zeros.
        assertEquals("2025-1-29", JSONObject(chosen!!.getString("data")).getString("solarDate"))

        // a page of the app's server opens in the web page
        page.notice("""{"handlerName":"goWebViewPage","data":{"url":"/h5/active"},"callbackId":"cb_10"}""")
        app.waitFor("web page open") { Router.currentFragment() is WebViewPageFragment }
        val opened = Router.currentFragment() as WebViewPageFragment
        // A relative url from the page is opened against AppEnvironment.baseUrl.
        assertEquals(AppEnvironment.baseUrl + "/h5/active", opened.url)
        app.waitFor("page loaded") {
            opened.view?.let { shadowOf(it.findViewById<android.webkit.WebView>(com.zm.module.task.R.id.webview)).lastLoadedUrl } ==
                AppEnvironment.baseUrl + "/h5/active"
        }
    }

    /** The page's calls of the app's handlers [names] that came since the last look. */
    private fun pageCalls(bridge: WVJBWebView.Bridge, vararg names: String): List<JSONObject> {
        // Messages kept by ask come first, then those fetched now. unread is emptied either way,
        // so any message whose handler is not in [names] is dropped for good.
        val queue = JSONArray(bridge.fetchQueue())
        val messages = unread.filterNotNull() + (0 until queue.length()).map { queue.getJSONObject(it) }
        unread.clear()
        return messages.filter { it.optString("handlerName") in names }
    }

    @Test
    fun permissionHandlersAnswerFromThePermissionState() {
        val (tab, page) = startOnTaskTab()
        // This local app shadows the rule property, so the rule is reached as this.app below.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val activity = shadowOf(tab.requireActivity())
        // not granted: the user is asked, the page is not answered and nothing is dialled
        page.notice("""{"handlerName":"callPhone","data":{"phone":"10086"},"callbackId":"p1"}""")
        this.app.waitFor("asked") { activity.lastRequestedPermission?.requestedPermissions?.contains(Manifest.permission.CALL_PHONE) == true }
        // Drains every started activity until the shadow returns null, and checks that none of
        // them dials.
        assertTrue(generateSequence { activity.nextStartedActivity }.none { it.action == Intent.ACTION_DIAL })
        // granted: the dialler opens with the number and the page is answered
        app.grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
        // The same call, once both permissions are granted, is answered "1" and starts ACTION_DIAL
        // with a tel: uri of the number.
        assertEquals("1", ask(page, "callPhone", """{"phone":"10086"}""", "p2"))
        val dial = activity.nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:10086", dial.dataString)

        // sign-in reminders: on once the calendar may be written
        app.grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        assertEquals("1", ask(page, "calendarReminder", "null", "p3"))
        assertEquals("开启签到通知成功", ShadowToast.getTextOfLatestToast())
        // red-packet rain reminder: a time it can't read is refused
        assertEquals("0", ask(page, "calendarPermission", """{"f":"2025-01-29","f1":"晚上"}""", "p4"))
        assertEquals("1", ask(page, "calendarPermission", """{"f":"2025-01-29","f1":"20:00"}""", "p5"))
        assertEquals("开启红包雨提醒成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theGameReachesTheServerAndTheFragmentActionsThePage() {
        val (tab, page) = startOnTaskTab()
        val token = TokenManager.getToken(Kue.instance.context)
        val before = app.server.coins(token)
        assertEquals("1", ask(page, "gameLevel", """{"level":3}""", "g1"))
        // Reaching a level is reported to the server as /report/joinGame, with the level as a
        // request parameter.
        app.waitFor("join reported") { app.server.requests().any { it.path == "/report/joinGame" && it.params["level"] == "3" } }
        assertEquals("1", ask(page, "gameResult", """{"isSuccess":true,"level":3}""", "g2"))
        var coin: JSONObject? = null
        // coin is a captured var that the lambda assigns, so it is read with !! below rather than
        // smart-cast.
        app.waitFor("coins told") { coin = pageCalls(page, "gameCoinCallback").firstOrNull()?.let { JSONObject(it.getString("data")) }; coin != null }
        assertEquals(30, coin!!.getInt("coin"))
        // A won level pays 30. The page is told both the 30 and the new total, which must equal
        // the server's balance.
        assertEquals(before + 30, coin!!.getInt("total"))
        assertEquals(before + 30, app.server.coins(token))
        // the won coins double after the game's video
        app.waitFor("reward popup") { (tab.childFragmentManager.findFragmentByTag("gameAdDialog") as GameAdDialog?)?.view != null }
        val popup = tab.childFragmentManager.findFragmentByTag("gameAdDialog") as GameAdDialog
        assertTrue(app.findText(popup.requireView(), "恭喜过关 +30 金币") != null)
        popup.requireView().findViewById<View>(com.zm.module.task.R.id.btn_task_ad_video).performClick()
        // the video plays over the screen
        val video = tab.requireActivity().findViewById<ViewGroup>(android.R.id.content)
        app.waitFor("game video") { app.findText(video, "关闭") != null }
        // While the video is still showing, the balance is unchanged. The doubling of another 30
        // comes only once 关闭 is clicked.
        assertEquals(before + 30, app.server.coins(token))
        app.findText(video, "关闭")!!.performClick()
        app.waitFor("doubled") { app.server.coins(token) == before + 60 }
        app.waitFor("page told") { pageCalls(page, "gameDoubleCallback").isNotEmpty() }
        app.waitFor("popup gone") { !popup.isAdded }
        // a level won again pays nothing; a lost one tells the page no coins
        assertEquals("1", ask(page, "gameAction", """{"action":"coinInfo"}""", "g3"))
        app.waitFor("coin info") { coin = pageCalls(page, "coinInfoCallback").firstOrNull()?.let { JSONObject(it.getString("data")) }; coin != null }
        assertEquals(3, coin!!.getInt("level"))
        assertEquals("1", ask(page, "gameResult", """{"isSuccess":false,"level":4}""", "g4"))
        // single() requires exactly one gameCoinCallback since the last look, and for a lost level
        // it carries 0 coins.
        assertEquals(0, JSONObject(pageCalls(page, "gameCoinCallback").single().getString("data")).getInt("coin"))
        // An unknown game action is answered "0", just as an unknown dialog name is for
        // fragmentCall below.
        assertEquals("0", ask(page, "gameAction", """{"action":"noSuchAction"}""", "g5"))

        // the wheel's extra coins come after the task video, and the page hears of it
        assertEquals("0", ask(page, "fragmentCall", """{"dialog":"nothing"}""", "l1"))
        assertEquals("1", ask(page, "fragmentCall", """{"dialog":"lottery","type":2}""", "l2"))
        app.waitFor("lottery popup") { (tab.childFragmentManager.findFragmentByTag("lotteryDialog") as LotteryDialog?)?.view != null }
        val lottery = tab.childFragmentManager.findFragmentByTag("lotteryDialog") as LotteryDialog
        assertTrue(app.findText(lottery.requireView(), "额外金币等你拿") != null)
        app.findText(lottery.requireView(), "看视频领取")!!.performClick()
        app.waitFor("video") { app.findText(video, "关闭") != null }
        // No callback reaches the page while the video is still showing; it comes only after 关闭 is
        // clicked.
        assertTrue(pageCalls(page, "lotteryAdCallback").isEmpty())
        app.findText(video, "关闭")!!.performClick()
        app.waitFor("page told") { pageCalls(page, "lotteryAdCallback").isNotEmpty() }
        app.waitFor("popup gone") { !lottery.isAdded }

        // the page leaves the page it shows in
        Router.navigate("/module_task/page_x5", mapOf("url" to AppEnvironment.baseUrl + "/h5/active"))
        app.waitFor("x5 page") { (Router.currentFragment() as? X5WebViewPageFragment)?.isResumed == true }
        val web = Router.currentFragment()!!.requireView().findViewById<WVJBWebView>(com.zm.module.task.R.id.webview)
        val x5 = shadowOf(web.view as android.webkit.WebView).getJavascriptInterface(WVJBWebView.INTERFACE_NAME) as WVJBWebView.Bridge
        assertEquals("0", ask(x5, "fragmentAction", """{"action":"fly"}""", "f1"))
        // "back" is answered "1" and closes the page, returning to the main screen. An unknown
        // action is answered "0".
        assertEquals("1", ask(x5, "fragmentAction", """{"action":"back"}""", "f2"))
        app.waitFor("page left") { app.page() is MainFragment }
    }

    @Test
    fun theAdPopupsAnswerThePageAndMineServiceSelectsTheBottomTab() {
        val (tab, page) = startOnTaskTab()
        // Waits until a DialogFragment under [tag] in the task tab's child fragment manager has a
        // view, then returns it.
        fun popup(tag: String): androidx.fragment.app.DialogFragment {
            app.waitFor(tag) { (tab.childFragmentManager.findFragmentByTag(tag) as androidx.fragment.app.DialogFragment?)?.view != null }
            return tab.childFragmentManager.findFragmentByTag(tag) as androidx.fragment.app.DialogFragment
        }
        // the red-packet rain's ad offer: once its video rewarded the page hears success (3)
        val offer = """{"dialog":"normalAd","adType":"redpacketrain","callBack":"redRainCallback","index":2,"video_pos":"tc_task_video1""""
        assertEquals("1", ask(page, "fragmentCall", "$offer}", "n1"))
        val normal = popup("normalAdDialog")
        assertTrue(app.findText(normal.requireView(), "看视频领取奖励") != null)
        normal.requireView().findViewById<View>(com.zm.module.task.R.id.btn_task_ad_video).performClick()
        val video = tab.requireActivity().findViewById<ViewGroup>(android.R.id.content)
        app.waitFor("video") { app.findText(video, "关闭") != null }
        assertTrue(pageCalls(page, "redRainCallback").isEmpty())
        app.findText(video, "关闭")!!.performClick()
        var told = emptyList<JSONObject>()
        app.waitFor("page told") { told = pageCalls(page, "redRainCallback"); told.isNotEmpty() }
        // After the rewarded video closes, the callback named by callBack gets 3.
        assertEquals(3, told.single().getInt("data"))
        app.waitFor("popup gone") { !normal.isAdded }
        // the day's sign-in: its reward doubles after the task video, and the page hears of it
        assertEquals("1", ask(page, "fragmentCall", """{"dialog":"signIn","day":3}""", "s1"))
        val signIn = popup("signInDialog")
        assertTrue(app.findText(signIn.requireView(), "签到成功 第3天") != null)
        signIn.requireView().findViewById<View>(com.zm.module.task.R.id.btn_task_ad_video).performClick()
        app.waitFor("sign-in video") { app.findText(video, "关闭") != null }
        assertTrue(pageCalls(page, "signInVideoAdCallback").isEmpty())
        app.findText(video, "关闭")!!.performClick()
        app.waitFor("page told") { pageCalls(page, "signInVideoAdCallback").isNotEmpty() }
        app.waitFor("sign-in popup gone") { !signIn.isAdded }
        // the page's ad at step 6: the page's adType hears it and the game's coins are told again; closed, the page hears 0
        assertEquals("1", ask(page, "fragmentCall", """$offer,"code":6}""", "n2"))
        val again = popup("normalAdDialog")
        val steps = mutableListOf<JSONObject>()
        // Both calls can arrive over several polls, so they are gathered until there are two. The
        // check below expects the call under the adType name, carrying 6, to come first.
        app.waitFor("step told") { steps += pageCalls(page, "redpacketrain", "coinInfoCallback"); steps.size == 2 }
        told = steps
        assertEquals(6, told.first().getInt("data"))
        again.requireView().findViewById<View>(com.zm.module.task.R.id.btn_task_ad_close).performClick()
        // Closing the offer without a video tells the page's callBack 0.
        app.waitFor("page told 0") { told = pageCalls(page, "redRainCallback"); told.isNotEmpty() }
        assertEquals(0, told.single().getInt("data"))
        app.waitFor("offer gone") { !again.isAdded }

        // the game's level jump, after its video, sets the level and calls the page back
        assertEquals("1", ask(page, "fragmentCall", """{"dialog":"jumpAd","level":5,"callBack":"jumpCallback"}""", "j1"))
        val jump = popup("jumpAdDialog")
        assertTrue(app.findText(jump.requireView(), "直接跳到第5关") != null)
        jump.requireView().findViewById<View>(com.zm.module.task.R.id.btn_task_ad_video).performClick()
        app.waitFor("jump video") { app.findText(video, "关闭") != null }
        assertTrue(pageCalls(page, "jumpCallback").isEmpty())
        app.findText(video, "关闭")!!.performClick()
        app.waitFor("page told") { pageCalls(page, "jumpCallback").isNotEmpty() }
        app.waitFor("jump popup gone") { !jump.isAdded }
        // Asking for coin info after the jump makes the server request name level 5, so the jump
        // set the game's level.
        assertEquals("1", ask(page, "gameAction", """{"action":"coinInfo"}""", "j2"))
        app.waitFor("asked for level 5") { app.server.requests().any { it.path == "/game/coinInfo" && it.params["level"] == "5" } }
        assertEquals("1", ask(page, "fragmentCall", """{"dialog":"jumpAd","level":6,"callBack":"jumpCallback"}""", "j3"))
        val declined = popup("jumpAdDialog")
        // A declined jump only closes the popup. Nothing is checked on the page for it.
        declined.requireView().findViewById<View>(com.zm.module.task.R.id.btn_task_ad_close).performClick()
        app.waitFor("jump popup gone") { !declined.isAdded }

        // the page calls a function of its own through the app
        assertEquals(JSONObject.NULL, ask(page, "jsCall", """{"callBack":"onCoin","data":"12"}""", "c1"))
        assertEquals("12", pageCalls(page, "onCoin").single().getString("data"))
        // the mine service selects the bottom tab the page names
        page.notice("""{"handlerName":"mineService","data":"4","callbackId":"m1"}""")
        val nav = tab.requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // The page's value "4" is expected to select the bottom item titled "我的" and hide the task
        // tab.
        app.waitFor("mine tab") { nav.menu.findItem(nav.selectedItemId).title == "我的" && tab.isHidden }
    }

    @Test
    fun theX5PageLoadsItsUrlAndTellsAFailedWeChatBind() {
        app.launch()
        app.waitFor("main screen") { app.page() is MainFragment }
        val url = AppEnvironment.baseUrl + "/h5/active"
        // show_toolbar and title make the page show a toolbar titled with the given text, which
        // the findText check below looks for.
        Router.navigate("/module_task/page_x5", mapOf("url" to url, "show_toolbar" to true, "title" to "活动"))
        app.waitFor("x5 page") { (Router.currentFragment() as? X5WebViewPageFragment)?.isResumed == true }
        val page = Router.currentFragment() as X5WebViewPageFragment
        assertEquals(url, page.url)
        val web = page.requireView().findViewById<WVJBWebView>(com.zm.module.task.R.id.webview)
        assertEquals(url, shadowOf(web.view as android.webkit.WebView).lastLoadedUrl)
        assertTrue(app.findText(page.requireView(), "活动") != null)

        // a link tapped in the loaded page opens there, its progress bar showing again
        val bar = page.requireView().findViewById<View>(com.zm.module.task.R.id.progressView)
        // Calls the web engine's client directly: progress 100 hides the bar.
        web.webChromeClient.onProgressChanged(web, 100)
        assertEquals(View.GONE, bar.visibility)
        val link = AppEnvironment.baseUrl + "/h5/task"
        // The client takes over a tapped link, reporting true, and loads it in the same web view,
        // showing the progress bar again.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, link))
        assertEquals(link, shadowOf(web.view as android.webkit.WebView).lastLoadedUrl)
        assertEquals(View.VISIBLE, bar.visibility)

        // a file the page asks for is picked by the user and handed to the page
        var picked: Array<android.net.Uri>? = null
        // A minimal set of chooser parameters. The app is expected to start the intent it creates
        // for a result and to pass the returned uri to the callback.
        val ask = object : com.tencent.smtt.sdk.WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = "选择图片"
            override fun getFilenameHint() = ""
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        web.webChromeClient.onShowFileChooser(web, { picked = it }, ask)
        val activity = shadowOf(page.requireActivity())
        val chooser = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
        // The chosen file comes back as the intent's data, and the callback gets it as a
        // one-element array.
        activity.receiveResult(chooser.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.parse("content://media/photo/7")))
        app.waitFor("file handed") { picked != null }
        assertEquals("content://media/photo/7", picked!!.single().toString())

        // a package the page offers is downloaded and handed to the installer through the app's file provider
        val bridge = shadowOf(web.view as android.webkit.WebView).getJavascriptInterface(WVJBWebView.INTERFACE_NAME) as WVJBWebView.Bridge
        // Any url is downloaded. The installer intent is recognised by its package-archive MIME
        // type, not by the file's name.
        bridge.notice("""{"handlerName":"downloadApk","data":{"url":"${AppEnvironment.baseUrl}/res/float_red.png"},"callbackId":"d1"}""")
        var install: Intent? = null
        app.waitFor("installer") {
            // Drains the application's started activities and keeps the first one typed as a
            // package archive.
            install = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { it.type == "application/vnd.android.package-archive" }
            install != null
        }
        assertEquals("content", install!!.data!!.scheme)
        // The installer gets a content uri with read permission granted, rather than a file path.
        assertTrue(install!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // A bind result with a non-zero errorCode, posted to WxBindStateLiveData, is shown to the
        // user as a toast of its errorMessage.
        WxBindStateLiveData.value = UserInfoEntity().apply { errorCode = 1; errorMessage = "该微信已绑定其他账号" }
        app.waitFor("toast") { ShadowToast.showedToast("该微信已绑定其他账号") }
    }
}
