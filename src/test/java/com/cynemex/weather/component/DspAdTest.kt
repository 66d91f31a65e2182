package com.cynemex.weather.component

import ad.Seen
import ad.AdView
import ad.AdViewFactory
import ad.AdViewPool
import ad.preload.PreloadAdCachePool
import ad.preload.dsp2.DspSdkAdProducer
import ad.repository.AdLoadResult
import android.app.Activity
import android.magic.sdk.adItems.ADItemInterstitial
import android.magic.sdk.adItems.ADItemVideo
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.cynemex.weather.AppRule
import configs.Constants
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

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Starts the app as a new DSP device through the splash ad (whose page starts the preloading) to the main screen. */
    private fun launchToMain(udi: String): Activity {
        POS_IDS.forEach { while (PreloadAdCachePool.take(it) != null) continue }
        Constants.appConfig.udi = udi
        app.server.setPrivacyAgreed(udi, false)
        val activity = app.launch().get()
        app.waitFor("main screen", 20) { app.page() is MainFragment }
        return activity
    }

    private fun request(name: String): AdLoadResult {
        var result: AdLoadResult? = null
        AdViewFactory.requestAd(name).observeForever { result = it }
        app.waitFor("$name loaded") { result != null }
        assertTrue(result!!.isSuccess())
        return result!!
    }

    /** Requests placement [name] and shows it in a new container on the page, the page's callbacks set first. */
    private fun show(activity: Activity, name: String, context: android.content.Context = activity): Pair<FrameLayout, Seen> {
        val result = request(name)
        val container = FrameLayout(context)
        val seen = Seen(result.view!!)
        AdViewPool.instance.showFromAdWorkInfo(result, container)
        activity.findViewById<ViewGroup>(android.R.id.content).addView(container)
        return container to seen
    }

    @Test
    fun preloadedTemplateAndIconAdsAreShownClickedAndReported() {
        val activity = launchToMain("dsp-feed")
        app.waitFor("template preloaded") { PreloadAdCachePool.peek("8081000101") is DspSdkAdProducer.DspPreModel }
        val preloaded = PreloadAdCachePool.peek("8081000101")
        val (container, seen) = show(activity, "tc_city_banner1")
        // the view took the preloaded ad (another preload may have landed since)
        assertNotSame(preloaded, PreloadAdCachePool.peek("8081000101"))
        app.waitFor("shown") { seen.shown == 1 }
        assertTrue(texts(container).contains("广告\n8081000101"))
        app.waitFor("cache use reported") { app.reported("apply_cache").any { it.params["strategy_id"] == "1181" } }
        app.waitFor("container shown reported") { app.reported("container_show").any { it.params["show_id"] == "8081000101" } }
        container.getChildAt(0).performClick()
        assertEquals(1, seen.clicked)

        // the icon ad's preloaded view tells the page of its show and click too
        app.waitFor("icon ad preloaded") { PreloadAdCachePool.peek("8082000101") is DspSdkAdProducer.DspPreModel }
        val (icon, iconSeen) = show(activity, "tc_news1_banner3")
        app.waitFor("icon shown") { iconSeen.shown == 1 }
        assertTrue(texts(icon).contains("广告\n8082000101"))
        icon.getChildAt(0).performClick()
        assertEquals(1, iconSeen.clicked)
    }

    @Test
    fun interstitialAndRewardVideosShowOverThePage() {
        val activity = launchToMain("dsp-video")
        val content = activity.findViewById<ViewGroup>(android.R.id.content)

        app.waitFor("interstitial preloaded") { PreloadAdCachePool.peek("8083000101") is ADItemInterstitial }
        val (_, seen) = show(activity, "tc_jm_chaping1")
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
        val (_, early) = show(activity, "tc_dongdong_video1")
        // the view took the preloaded ad (another preload may have landed since)
        assertNotSame(preloaded, PreloadAdCachePool.peek("8084000101"))
        assertEquals(1, early.shown)
        app.findText(app.findText(content, "广告\n8084000101")!!.parent as ViewGroup, "跳过")!!.performClick()
        assertEquals(1, early.closed)
        assertEquals(0, early.rewarded)

        // a video loaded live, watched to the end: rewarded
        val (_, watched) = show(activity, "tc_life_video1")
        app.waitFor("live video shown") { watched.shown == 1 }
        app.findText(app.findText(content, "广告\n8084000102")!!.parent as ViewGroup, "关闭")!!.performClick()
        assertEquals(1, watched.rewarded)
        assertEquals(1, watched.closed)
    }

    @Test
    fun tuiaInterstitialShowsOverThePageEvenFromAContainerOutsideIt() {
        val activity = launchToMain("tuia-interstitial")
        // an ad the page lets go before showing it
        request("tc_jm_chaping1").view!!.destroy()

        val (_, seen) = show(activity, "tc_jm_chaping1", RuntimeEnvironment.getApplication())
        app.waitFor("shown") { seen.shown == 1 }
        val ad = ShadowDialog.getShownDialogs().map { it.window!!.decorView }.single { texts(it).contains("广告\n360901") }
        app.findText(ad, "×")!!.performClick()
        assertEquals(1, seen.closed)
    }
}
