/*
 * Drives a device whose user has not agreed to the privacy terms from MainActivity into
 * PreSecretaryActivity, then checks the stored WebView and its JavaScript bridge. The udi and the
 * server's agreement flag are set before launch. The intent MainActivity started is used to build
 * the activity by hand. The page's URL is read from the WebView's shadow. A checkLogin message is
 * fed through the bridge interface, and the reply is read back from its queue.
 */
package com.cynemex.module.weather.component

import com.cynemex.weather.AppRule
import com.cynemex.weather.component.MainFragment
import configs.AppEnvironment
import configs.Constants
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import wendu.WVJBWebView

@RunWith(RobolectricTestRunner::class)
class PreSecretaryActivityTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun assistantPagePreloadsForAUserWhoHasNotAgreedAndItsBridgeAnswers() {
        Constants.appConfig.udi = "device-assistant"
        app.server.setPrivacyAgreed("device-assistant", false)
        val main = app.launch().get()
        val started = shadowOf(main).nextStartedActivity
        // nextStartedActivity only records the intent and does not start anything, so the activity
        // is built from it by hand below.
        assertEquals(PreSecretaryActivity::class.java.name, started.component!!.className)

        val controller = Robolectric.buildActivity(PreSecretaryActivity::class.java, started).setup()
        val web = Constants.storedWebView()!!
        val system = shadowOf(web.view as android.webkit.WebView)
        assertEquals("${AppEnvironment.h5BaseUrl()}/?openid=${Constants.wxOpenId}", system.lastLoadedUrl)

        // the page asks whether the user is signed in, as its script does: a tourist is not
        val page = system.getJavascriptInterface(WVJBWebView.INTERFACE_NAME) as WVJBWebView.Bridge
        // The message carries the callbackId "cb_1", and the bridge's reply must echo it as
        // responseId with a responseData of false.
        page.notice("""{"handlerName":"checkLogin","data":null,"callbackId":"cb_1"}""")
        app.waitFor("main screen") { app.page() is MainFragment }
        val answer = JSONArray(page.fetchQueue()).getJSONObject(0)
        assertEquals("cb_1", answer.getString("responseId"))
        assertEquals(false, answer.getBoolean("responseData"))
        // AppRule only tears down the controllers its launch() made, so this one is closed here.
        controller.pause().stop().destroy()
    }
}
