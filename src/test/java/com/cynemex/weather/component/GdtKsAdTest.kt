/*
 * Runs the app under Robolectric as fresh devices whose udi picks GDT or Kuaishou ad configs on
 * the test server, then checks each kind of placement from start to finish: splash, template,
 * native, interstitial and reward video. Each test launches through AppRule and, where the ad is
 * preloaded, waits for the preload pool to hold the expected ad type under a position id. It then
 * shows a placement with app.showAd, clicks through the views that were drawn, and asserts on the
 * returned show, click, close and reward counts and on the events the app reported. The pool is
 * shared global state, so the tests only peek at it. A view taking an ad is seen as the peeked
 * entry no longer being the same object.
 */
package com.cynemex.weather.component

import ad.preload.PreloadAdCachePool
import ad.preload.gdt.GdtInterstitialPreload
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.cynemex.weather.AppRule
import com.cynemex.weather.R
import com.kwad.sdk.api.KsInterstitialAd
import com.kwad.sdk.api.KsNativeAd
import com.qq.e.ads.nativ.NativeExpressADView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** GDT and Kuaishou placements, for devices the server serves GDT (udi gdt-…) or Kuaishou (ks-…) ad configs. */
@RunWith(RobolectricTestRunner::class)
class GdtKsAdTest {
    /**
     * AppRule supplies the launching, waiting, server and reporting helpers that every test here
     * goes through.
     */
    @get:Rule
    val app = AppRule()

    private companion object {
        // Position ids that launchToMain hands to launchAsNewDevice; each one is the pool key that
        // some test below waits on.
        val POS_IDS = listOf("9014000101", "5333000101", "9017000101", "5335000101", "9016000101")
    }

    /**
     * True when a single text under [v] holds both the position id and 广告; for example "广告
     * 5333000101" matches posId 5333000101.
     */
    private fun shows(v: View, posId: String) = app.texts(v).any { it.contains(posId) && it.contains("广告") }

    /**
     * Starts the app as device [udi], a new user, through the splash ad (whose page starts the
     * preloading) to the main screen; the pool holds no ads of earlier tests.
     */
    private fun launchToMain(udi: String): Activity {
        // Passes POS_IDS as well, which launchToSplashAd does not.
        val activity = app.launchAsNewDevice(udi, POS_IDS)
        // The longer limit of 20 leaves time for the splash ad's own run before the main screen
        // comes.
        app.waitFor("main screen", 20) { app.page() is MainFragment }
        return activity
    }

    /**
     * Launches as [udi] with no position ids and returns the splash container once it has a child,
     * is shown and holds text, so shows() can read the ad's labels at once.
     */
    private fun launchToSplashAd(udi: String): FrameLayout {
        val activity = app.launchAsNewDevice(udi)
        app.waitFor("splash ad page") { app.page() is SplashAdFragment }
        val container = activity.findViewById<FrameLayout>(R.id.container_splash_ad)
        app.waitFor("splash ad shown") { container.childCount > 0 && container.isShown && app.texts(container).isNotEmpty() }
        return container
    }

    @Test
    fun gdtSplashShowsIsReportedAndSkippingGoesOn() {
        val container = launchToSplashAd("gdt-splash")
        assertTrue(shows(container, "9011000101"))
        // The show is reported under show_id 9011000101, the same id the ad's text carries.
        app.waitFor("container shown reported") { app.reported("container_show").any { it.params["show_id"] == "9011000101" } }
        // Clicking the ad's first child is what ends the container's stay, so the stay event is
        // awaited only after the click.
        container.getChildAt(0).performClick()
        app.waitFor("click ends the container's stay") { app.reported("container_stay").any { it.params["show_id"] == "9011000101" } }
        // The skip text leaves the splash page; !! fails the test if no such text is found.
        app.findText(container, "跳过")!!.performClick()
        app.waitFor("main screen") { app.page() is MainFragment }
    }

    @Test
    fun kuaishouSplashFragmentGoesIntoTheSplashContainer() {
        val container = launchToSplashAd("ks-splash")
        assertTrue(shows(container, "5331000101"))
        // single() fails unless exactly one apply_sucess event arrived, and that event must carry
        // strategy_id 1131.
        app.waitFor("success reported") { app.reported("apply_sucess").isNotEmpty() }
        assertEquals("1131", app.reported("apply_sucess").single().params["strategy_id"])
        app.findText(container, "跳过")!!.performClick()
        app.waitFor("main screen") { app.page() is MainFragment }
    }

    @Test
    fun preloadedGdtTemplateIsTakenFromThePoolShownClickedAndClosed() {
        val activity = launchToMain("gdt-template")
        // The entry must already be a NativeExpressADView before it is peeked, so the identity
        // check below compares against the template and not against null.
        app.waitFor("template preloaded") { PreloadAdCachePool.peek("9014000101") is NativeExpressADView }
        val preloaded = PreloadAdCachePool.peek("9014000101")
        // showAd returns the container it filled and a record of the ad's show, click and close
        // callbacks.
        val (container, seen) = app.showAd(activity, "tc_city_banner1")
        // the view took the preloaded ad (another preload may have landed since)
        assertNotSame(preloaded, PreloadAdCachePool.peek("9014000101"))
        // apply_cache with strategy_id 1101 confirms that the ad shown came from the cache.
        app.waitFor("cache use reported") { app.reported("apply_cache").any { it.params["strategy_id"] == "1101" } }
        app.waitFor("shown") { seen.shown == 1 }
        assertTrue(shows(container, "9014000101"))
        // the cached view is centred in the container
        val params = container.getChildAt(0).layoutParams as FrameLayout.LayoutParams
        assertEquals(android.view.Gravity.CENTER, params.gravity)
        container.getChildAt(0).performClick()
        assertEquals(1, seen.clicked)
        app.findText(container, "关闭")!!.performClick()
        assertEquals(1, seen.closed)
        // Closing hides the container with GONE; the native ad below instead expects its children
        // to be removed.
        assertEquals(View.GONE, container.visibility)
    }

    @Test
    fun nativeAdsRenderIntoTheDefaultLayoutAndReportShowClickAndClose() {
        val activity = launchToMain("gdt-native")
        val (container, seen) = app.showAd(activity, "tc_quality_banner1")
        app.waitFor("shown") { seen.shown == 1 }
        // texts() is a list, so contains needs one text exactly equal to 9013000101, an id that is
        // not in POS_IDS.
        assertTrue(app.texts(container).contains("9013000101"))
        app.findText(container, "广告")!!.performClick()
        assertEquals(1, seen.clicked)
        // 不感兴趣 dismisses the native ad: it counts as a close and empties the container.
        app.findText(container, "不感兴趣")!!.performClick()
        assertEquals(1, seen.closed)
        assertEquals(0, container.childCount)

        // a preloaded Kuaishou native ad, a web-page ad (not a download): its title row and action shown
        app.waitFor("native preloaded") { PreloadAdCachePool.peek("5333000101") is KsNativeAd }
        // This placement is expected to use the KsNativeAd awaited just above.
        val (ksContainer, ksSeen) = app.showAd(activity, "tc_list_wenzi1")
        app.waitFor("shown") { ksSeen.shown == 1 }
        assertTrue(app.texts(ksContainer).contains("广告 5333000101"))
        assertEquals(View.VISIBLE, ksContainer.findViewById<View>(R.id.ad_self_render_title).visibility)
        assertEquals("查看详情", ksContainer.findViewById<TextView>(R.id.ad_self_render_button).text.toString())
        // The click lands on the 去看看 text, not on the action button, and still counts once.
        app.findText(ksContainer, "去看看")!!.performClick()
        assertEquals(1, ksSeen.clicked)
    }

    @Test
    fun preloadedInterstitialsShowOverThePageAndCloseOnce() {
        val activity = launchToMain("gdt-interstitial")
        app.waitFor("interstitial preloaded") { PreloadAdCachePool.peek("9017000101") is GdtInterstitialPreload }
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // The interstitial is laid over the activity's content, so its texts are searched there;
        // the returned container goes unused.
        val (_, seen) = app.showAd(activity, "tc_jm_chaping1")
        assertTrue(shows(content, "9017000101"))
        // Unlike the template case, shown is asserted at once, with no wait.
        assertEquals(1, seen.shown)
        // The overlay is the parent of the text made of 广告, a newline and the id; clicks and its
        // close button are found through it.
        val overlay = app.findText(content, "广告\n9017000101")!!.parent as ViewGroup
        overlay.performClick()
        assertEquals(1, seen.clicked)
        app.findText(overlay, "关闭")!!.performClick()
        assertEquals(1, seen.closed)
        // After the close, no text under content pairs the id with 广告 any more.
        assertTrue(!shows(content, "9017000101"))
    }

    @Test
    fun kuaishouInterstitialReportsOneClosePerAd() {
        val activity = launchToMain("ks-interstitial")
        app.waitFor("interstitial preloaded") { PreloadAdCachePool.peek("5335000101") is KsInterstitialAd }
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val (_, seen) = app.showAd(activity, "tc_jm_chaping1")
        assertTrue(shows(content, "5335000101"))
        assertEquals(1, seen.shown)
        // The close button is looked up inside the overlay that holds this ad's label, so a 关闭
        // elsewhere on the page cannot be the one hit; exactly one close must be counted.
        app.findText(app.findText(content, "广告\n5335000101")!!.parent as ViewGroup, "关闭")!!.performClick()
        assertEquals(1, seen.closed)
    }

    @Test
    fun rewardVideoRewardsOnlyWhenWatchedToTheEnd() {
        val activity = launchToMain("gdt-reward")
        val content = activity.findViewById<ViewGroup>(android.R.id.content)

        // the preloaded video, left early: closed without a reward
        app.waitFor("video preloaded") { PreloadAdCachePool.peek("9016000101") != null }
        val preloaded = PreloadAdCachePool.peek("9016000101")
        val (_, early) = app.showAd(activity, "tc_dongdong_video1")
        // the view took the preloaded ad (another preload may have landed since)
        assertNotSame(preloaded, PreloadAdCachePool.peek("9016000101"))
        assertTrue(shows(content, "9016000101"))
        assertEquals(1, early.shown)
        app.findText(app.findText(content, "广告\n9016000101")!!.parent as ViewGroup, "跳过")!!.performClick()
        assertEquals(1, early.closed)
        assertEquals(0, early.rewarded)

        // a video loaded live, watched to the end: the SDK's reward callback grants it
        val (_, watched) = app.showAd(activity, "tc_life_video1")
        // 9016000102 differs from the pooled id 9016000101 only in its last digit, so this overlay
        // is the second video and not the first.
        val overlay = app.findText(content, "广告\n9016000102")!!.parent as ViewGroup
        overlay.performClick()
        assertEquals(1, watched.clicked)
        // Closing after the click yields both a reward and a close, and both are counted by the
        // time performClick returns.
        app.findText(overlay, "关闭")!!.performClick()
        assertEquals(1, watched.rewarded)
        assertEquals(1, watched.closed)
    }
}
