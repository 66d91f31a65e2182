/*
 * Runs the app's "我的" tab and its login flows end to end under Robolectric through AppRule, which
 * launches the app, waits on conditions, reports the current page and stands in for the server.
 * Each test reaches the main screen first and then works on whatever page app.page() returns, so
 * the helpers below always act on the page currently in front. Login state is read two ways: from
 * the server, by asking "/user" for the token's membership, and from
 * Constants.appConfig.isLogin(). These assertions expect isLogin() to be true for a tourist and
 * false for a member.
 */
package com.zm.module.mine

import android.app.AlertDialog
import android.widget.EditText
import android.widget.TextView
import com.cynemex.module.weather.component.PreSecretaryActivity
import com.cynemex.weather.AppRule
import com.cynemex.weather.R
import com.cynemex.weather.component.MainFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zm.common.BaseActivity
import com.zm.common.router.Router
import com.zm.module.mine.component.DeleteTipsDialog
import com.zm.module.mine.component.LoginFragment
import com.zm.module.mine.component.MineFragment
import com.zm.module.mine.component.MyCenterFragment
import com.zm.module.mine.component.PhoneLoginFragment
import configs.Constants
import livedata.AppEventBus
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import wendu.WVJBWebView

@RunWith(RobolectricTestRunner::class)
class MineTabTest {
    @get:Rule
    val app = AppRule()

    private fun mainScreen(): MainFragment {
        app.launch()
        app.waitFor("main screen") { app.page() is MainFragment }
        return app.page() as MainFragment
    }

    /**
     * Selects the bottom navigation item titled "我的" by scanning the menu by index; first throws
     * if no item has that title. Setting selectedItemId selects the item as a tap would. The
     * method returns only once a MineFragment in the main screen's child fragment manager is
     * visible.
     */
    private fun openMineTab(): MineFragment {
        val main = mainScreen()
        val nav = main.requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation)
        nav.selectedItemId = (0 until nav.menu.size()).map { nav.menu.getItem(it) }.first { it.title == "我的" }.itemId
        app.waitFor("mine tab") { main.childFragmentManager.fragments.any { it is MineFragment && it.isVisible } }
        return main.childFragmentManager.fragments.first { it is MineFragment } as MineFragment
    }

    /**
     * These three helpers look the view up on the current page. They fail with a null error if
     * there is no page or the id is not in its layout.
     */
    private fun text(id: Int) = app.page()!!.requireView().findViewById<TextView>(id).text.toString()

    private fun click(id: Int) = app.page()!!.requireView().findViewById<TextView>(id).performClick()

    private fun type(id: Int, text: String) = app.page()!!.requireView().findViewById<EditText>(id).setText(text)

    /** On the phone login page: asks for a code, then logs in with [code] (default: the one the server sent). */
    private fun phoneLogin(phone: String, code: (String) -> String = { it }) {
        // The code already sent to this phone is read before asking, so the wait passes only on a
        // newly sent code. This matters because later tests log in with the same number several
        // times.
        type(R.id.et_phone, phone)
        val before = app.server.sentCode(phone)
        click(R.id.tv_send_code)
        app.waitFor("code sent") { app.server.sentCode(phone).let { it != null && it != before } }
        type(R.id.et_code, code(app.server.sentCode(phone)))
        // Clears earlier toasts, so a test reading the latest toast gets the one caused by this
        // login attempt.
        ShadowToast.reset()
        click(R.id.btn_login)
    }

    private fun openPhoneLogin() {
        Router.navigate("/module_mine/index/phonelogin")
        app.waitFor("phone login") { (app.page() as? PhoneLoginFragment)?.view != null }
    }

    /** Whether the app's token names a member; null while the server does not know it (deleted). */
    private fun signedIn(): Boolean? = runCatching { app.ask<JSONObject>("/user").getInt("member") == 1 }.getOrNull()

    /**
     * A fresh launch is expected to be a tourist named "游客" followed by the server's user id, with
     * the server's coin count shown.
     */
    @Test
    fun mineTabShowsTheTouristAndHisCoins() {
        val mine = openMineTab()
        val user = app.ask<JSONObject>("/user")
        val nickname = mine.requireView().findViewById<TextView>(R.id.tv_mine_nickname)
        app.waitFor("the user") { nickname.text.toString() == "游客${user.getInt("id")}" }
        assertEquals("游客，点击登录", mine.requireView().findViewById<TextView>(R.id.tv_mine_state).text.toString())
        assertEquals("${user.getInt("coin")} 金币", mine.requireView().findViewById<TextView>(R.id.tv_mine_coin).text.toString())

        // the state line and 账号与安全 take the tourist to the login page, as the nickname does
        for (entry in listOf("游客，点击登录", "账号与安全")) {
            app.findText(mine.requireView(), entry)!!.performClick()
            app.waitFor("login page from $entry") { (app.page() as? LoginFragment)?.view != null }
            // Goes back from the login page, then waits until the main screen shows again with the
            // mine tab visible, so the next entry is clicked on the mine tab.
            app.page()!!.requireActivity().onBackPressed()
            app.waitFor("back on the mine tab") { app.page() is MainFragment && mine.isVisible }
        }
    }

    @Test
    fun phoneLoginWithAWrongCodeFailsAndWithTheSentCodeMakesAMember() {
        val mine = openMineTab()
        val nickname = mine.requireView().findViewById<TextView>(R.id.tv_mine_nickname)
        app.waitFor("the user") { nickname.text.isNotEmpty() }
        nickname.performClick()
        app.waitFor("login page") { (app.page() as? LoginFragment)?.view != null }
        click(R.id.btn_phone_login)
        app.waitFor("phone login") { (app.page() as? PhoneLoginFragment)?.view != null }

        // Cleared first, so the wait below passes only on a value posted by this login attempt.
        AppEventBus.value = null
        // The lambda always gives a code that differs from the one sent: "111111" if the server
        // sent "000000", otherwise "000000".
        phoneLogin("13800000001") { sent -> if (sent == "000000") "111111" else "000000" }
        app.waitFor("fail toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("登录失败，验证码错误", ShadowToast.getTextOfLatestToast())
        // the pages that wait for a login are told that it failed
        app.waitFor("login state told") { AppEventBus.value != null }
        assertEquals(false, AppEventBus.value)
        assertTrue(app.page() is PhoneLoginFragment)
        assertTrue(Constants.appConfig.isLogin())

        // Same phone, now with the code the server sent. A new code is requested, which is why
        // phoneLogin compares against the previous code.
        phoneLogin("13800000001")
        app.waitFor("back on the main screen") { app.page() is MainFragment }
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        assertEquals(true, signedIn())
        assertEquals(false, Constants.appConfig.isLogin())
    }

    @Test
    fun logOutGivesATouristAndADeletedAccountsPhoneGetsTheTips() {
        mainScreen()
        openPhoneLogin()
        phoneLogin("13800000002")
        app.waitFor("signed in") { app.page() is MainFragment && signedIn() == true }
        // The member's server id, used later to show that logging in again with the same phone
        // reaches the same account.
        val member = app.ask<JSONObject>("/user").getInt("id")

        Router.navigate("/module_mine/index/mycenter")
        app.waitFor("account page") { (app.page() as? MyCenterFragment)?.view != null }
        click(R.id.btn_logout)
        app.waitFor("a tourist again") { signedIn() == false && Constants.appConfig.isLogin() }

        openPhoneLogin()
        phoneLogin("13800000002")
        app.waitFor("signed in again") { app.page() is MainFragment && signedIn() == true }
        assertEquals(member, app.ask<JSONObject>("/user").getInt("id"))
        Router.navigate("/module_mine/index/mycenter")
        app.waitFor("account page") { (app.page() as? MyCenterFragment)?.view != null }
        click(R.id.btn_delete_account)
        // After deletion, signedIn() also reads false when the server answers that the user is not
        // a member. It is null only when the "/user" call throws.
        app.waitFor("deleted") { signedIn() == false && Constants.appConfig.isLogin() }

        openPhoneLogin()
        phoneLogin("13800000002")
        // The deletion tips dialog is looked up in BaseActivity.activity's fragment manager under
        // the tag "shoesAddition". Its dialog is cast to android.app.AlertDialog so its standard
        // message view can be read.
        val fm = BaseActivity.activity.supportFragmentManager
        app.waitFor("delete tips") { (fm.findFragmentByTag("shoesAddition") as? DeleteTipsDialog)?.dialog?.isShowing == true }
        val dialog = (fm.findFragmentByTag("shoesAddition") as DeleteTipsDialog).dialog as AlertDialog
        assertEquals("该账号已注销，如有疑问请联系客服qq：123456789", dialog.findViewById<TextView>(android.R.id.message).text.toString())
        app.waitFor("fail message") { text(R.id.tv_login_fail) == "登录失败，该账号已注销" }
        assertEquals(false, signedIn())
    }

    @Test
    fun aWebPagesLoginRequestOpensTheLoginScreen() {
        // A device id whose privacy consent the server reports as not given makes the launched
        // activity start PreSecretaryActivity. The test picks up that started intent and builds
        // the activity from it.
        Constants.appConfig.udi = "device-mine"
        app.server.setPrivacyAgreed("device-mine", false)
        val main = app.launch().get()
        val started = shadowOf(main).nextStartedActivity
        val controller = Robolectric.buildActivity(PreSecretaryActivity::class.java, started).setup()
        app.waitFor("main screen") { app.page() is MainFragment }

        // the assistant page asks the tourist to log in, as its script does
        val web = shadowOf(Constants.storedWebView()!!.view as android.webkit.WebView)
        // Calls from the page's script are made by handing the bridge's notice a message in JSON,
        // with the handler name, its data and a callback id.
        val page = web.getJavascriptInterface(WVJBWebView.INTERFACE_NAME) as WVJBWebView.Bridge
        page.notice("""{"handlerName":"checkLoginForLogin","data":{"from":"secretary"},"callbackId":"cb_1"}""")
        app.waitFor("login page") { (app.page() as? LoginFragment)?.view != null }
        // The first queued message is the answer to cb_1: the tourist is reported as not logged in
        // (false) while the login page opens.
        assertEquals(false, JSONArray(page.fetchQueue()).getJSONObject(0).getBoolean("responseData"))
        controller.pause().stop().destroy()
    }
}
