package com.cynemex.weather.component

import ad.AdViewPool
import ad.preload.PreloadAdCachePool
import ad.preload.tt.NativeExpressAdProducer
import android.widget.FrameLayout
import com.cynemex.weather.AppRule
import com.cynemex.weather.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashAdTest {
    @get:Rule
    val app = AppRule()

    /** Starts the app as a device whose user has not agreed to the privacy terms; the splash ad's container once it shows. */
    private fun launchToSplashAd(udi: String): FrameLayout {
        val activity = app.launchAsNewDevice(udi)
        app.waitFor("splash ad page") { app.page() is SplashAdFragment }
        val container = activity.findViewById<FrameLayout>(R.id.container_splash_ad)
        app.waitFor("splash ad shown") { container.childCount > 0 && container.isShown }
        return container
    }

    @Test
    fun userWhoHasNotAgreedSeesTheSplashAdThenTheMainScreen() {
        val container = launchToSplashAd("device-1")
        assertTrue(app.texts(container).any { it.contains("887101002") && it.contains("广告") })

        // the first strategy's slot is empty: the SDK has no ad for it, and the next one is tried
        app.waitFor("failure and success reported") { app.reported("fail").isNotEmpty() && app.reported("apply_sucess").isNotEmpty() }
        val fail = app.reported("fail").single()
        assertEquals("101", fail.params["strategy_id"])
        assertEquals("40006", fail.params["error_code"])
        assertEquals("102", app.reported("apply_sucess").single().params["strategy_id"])
        app.waitFor("container shown reported") { app.reported("container_show").isNotEmpty() }

        // the ad runs its time, then the app goes on
        app.waitFor("main screen", 20) { app.page() is MainFragment }
    }

    @Test
    fun clickingTheSplashAdReachesTheReportsAndSkippingGoesOn() {
        val container = launchToSplashAd("device-2")
        app.waitFor("container shown reported") { app.reported("container_show").isNotEmpty() }

        container.getChildAt(0).performClick()
        app.waitFor("click reported") { app.reported("container_interact").isNotEmpty() }
        assertEquals("887101002", app.reported("container_interact").first().params["show_id"])

        val skip = app.findText(container, "跳过")!!
        skip.performClick()
        app.waitFor("main screen") { app.page() is MainFragment }
    }

    @Test
    fun preloadedAdIsTakenFromThePoolByTheViewThatShowsIt() {
        val context = launchToSplashAd("device-3").context
        app.waitFor("main screen", 20) { app.page() is MainFragment }
        // the splash page started the preloading of the placements that ask for it
        app.waitFor("banner preloaded") { PreloadAdCachePool.peek("945201001") != null }
        assertTrue(PreloadAdCachePool.peek("945201001") is NativeExpressAdProducer.TemplatePreModel)

        val result = app.loadAd("tc_listxuanfu_banner2")
        val container = FrameLayout(context)
        AdViewPool.instance.showFromAdWorkInfo(result, container)
        assertEquals(null, PreloadAdCachePool.peek("945201001"))
        assertTrue(app.texts(container).any { it.contains("945201001") })
        app.waitFor("cache use reported") { app.reported("apply_cache").isNotEmpty() }
    }
}
