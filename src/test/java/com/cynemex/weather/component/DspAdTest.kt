package com.cynemex.weather.component

import ad.preload.PreloadAdCachePool
import ad.preload.dsp2.DspSdkAdProducer
import android.app.Activity
import android.magic.sdk.adItems.ADItemInterstitial
import android.magic.sdk.adItems.ADItemVideo
import android.view.ViewGroup
import com.cynemex.weather.AppRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The DSP SDK's placements, for devices the server serves DSP ad configs (udi dsp-…), and the Tuia interstitial (tuia-…). */
@RunWith(RobolectricTestRunner::class)
class DspAdTest {
    @get:Rule
    val app = AppRule()

    private companion object {
        val POS_IDS = listOf("8081000101", "8082000101", "8083000101", "8084000101")
    }

    /** Starts the app as a new DSP device through the splash ad (whose page starts the preloading) to the main screen. */
    private fun launchToMain(udi: String): Activity {
        val activity = app.launchAsNewDevice(udi, POS_IDS)
        app.waitFor("main screen", 20) { app.page() is MainFragment }
        return activity
    }

    @Test
    fun preloadedTemplateAndIconAdsAreShownClickedAndReported() {
        val activity = launchToMain("dsp-feed")
        app.waitFor("template preloaded") { PreloadAdCachePool.peek("8081000101") is DspSdkAdProducer.DspPreModel }
        val preloaded = PreloadAdCachePool.peek("8081000101")
        val (container, seen) = app.showAd(activity, "tc_city_banner1")
        // the view took the preloaded ad (another preload may have landed since)
        assertNotSame(preloaded, PreloadAdCachePool.peek("8081000101"))
        app.waitFor("shown") { seen.shown == 1 }
        assertTrue(app.texts(container).contains("广告\n8081000101"))
        app.waitFor("cache use reported") { app.reported("apply_cache").any { it.params["strategy_id"] == "1181" } }
        app.waitFor("container shown reported") { app.reported("container_show").any { it.params["show_id"] == "8081000101" } }
        container.getChildAt(0).performClick()
        assertEquals(1, seen.clicked)

        // the icon ad's preloaded view tells the page of its show and click too
        app.waitFor("icon ad preloaded") { PreloadAdCachePool.peek("8082000101") is DspSdkAdProducer.DspPreModel }
        val (icon, iconSeen) = app.showAd(activity, "tc_news1_banner3")
        app.waitFor("icon shown") { iconSeen.shown == 1 }
        assertTrue(app.texts(icon).contains("广告\n8082000101"))
        icon.getChildAt(0).performClick()
        assertEquals(1, iconSeen.clicked)
    }

    @Test
    fun interstitialAndRewardVideosShowOverThePage() {
        val activity = launchToMain("dsp-video")
        val content = activity.findViewById<ViewGroup>(android.R.id.content)

        app.waitFor("interstitial preloaded") { PreloadAdCachePool.peek("8083000101") is ADItemInterstitial }
        val (_, seen) = app.showAd(activity, "tc_jm_chaping1")
        val overlay = app.findText(content, "广告\n8083000101")!!.parent as ViewGroup
        assertEquals(1, seen.shown)
        overlay.performClick()
        assertEquals(1, seen.clicked)
        app.findText(overlay, "关闭")!!.performClick()
        assertEquals(1, seen.closed)
        assertNull(app.findText(content, "广告\n8083000101"))

        // the preloaded video, left early: closed without a reward
        app.waitFor("video preloaded") { PreloadAdCachePool.peek("8084000101") is ADItemVideo }
        val preloaded = PreloadAdCachePool.peek("8084000101")
        val (_, early) = app.showAd(activity, "tc_dongdong_video1")
        // the view took the preloaded ad (another preload may have landed since)
        assertNotSame(preloaded, PreloadAdCachePool.peek("8084000101"))
        assertEquals(1, early.shown)
        app.findText(app.findText(content, "广告\n8084000101")!!.parent as ViewGroup, "跳过")!!.performClick()
        assertEquals(1, early.closed)
        assertEquals(0, early.rewarded)

        // a video loaded live, watched to the end: rewarded
        val (_, watched) = app.showAd(activity, "tc_life_video1")
        app.waitFor("live video shown") { watched.shown == 1 }
        app.findText(app.findText(content, "广告\n8084000102")!!.parent as ViewGroup, "关闭")!!.performClick()
        assertEquals(1, watched.rewarded)
        assertEquals(1, watched.closed)
    }

    @Test
    fun tuiaInterstitialShowsOverThePageEvenFromAContainerOutsideIt() {
        val activity = launchToMain("tuia-interstitial")
        // an ad the page lets go before showing it
        app.loadAd("tc_jm_chaping1").view!!.destroy()

        val (_, seen) = app.showAd(activity, "tc_jm_chaping1", RuntimeEnvironment.getApplication())
        app.waitFor("shown") { seen.shown == 1 }
        val ad = ShadowDialog.getShownDialogs().map { it.window!!.decorView }.single { app.texts(it).contains("广告\n360901") }
        app.findText(ad, "×")!!.performClick()
        assertEquals(1, seen.closed)
    }
}
