package ad

import ad.ifly.IFLYRewardVideoActivity
import ad.preload.PreloadAdCachePool
import ad.zm.ZMRewardAd
import ad.zm.ZMRewardVideoActivity
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.VideoView
import com.cynemex.weather.AppRule
import com.cynemex.weather.R
import com.cynemex.weather.component.MainFragment
import com.cynemex.weather.component.SplashAdFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.io.File

/** iFlytek and self-run placements, for devices the server serves their ad configs (udi ifly-… and zm-…). */
@RunWith(RobolectricTestRunner::class)
class IflyZmAdsTest {
    @get:Rule
    val app = AppRule()

    /** Starts the app as a new device [udi], through the splash ad (whose page starts the preloading) to the main screen. */
    private fun launchToMain(udi: String, whileSplash: (FrameLayout) -> Unit = {}): Activity {
        val activity = app.launchAsNewDevice(udi)
        app.waitFor("splash ad page") { app.page() is SplashAdFragment }
        whileSplash(activity.findViewById(R.id.container_splash_ad))
        app.waitFor("main screen", 20) { app.page() is MainFragment }
        // the pages the app started on its way (the assistant page) are not the ones the ads start
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        return activity
    }

    /** Requests placement [name] and shows it in a new container on screen, the page's callbacks set first. */
    private fun show(activity: Activity, name: String): Pair<FrameLayout, Seen> {
        val result = app.loadAd(name)
        val container = FrameLayout(activity)
        activity.findViewById<ViewGroup>(android.R.id.content).addView(container)
        val seen = Seen(result.view!!)
        AdViewPool.instance.showFromAdWorkInfo(result, container)
        return container to seen
    }

    private fun started(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun iflySplashAndFeedLoadShowAndReport() {
        val activity = launchToMain("ifly-feed") { splash ->
            app.waitFor("iFlytek splash counting down") { app.findText(splash, "跳过 4") != null }
        }
        app.waitFor("success reported") { app.reported("apply_sucess").any { it.params["name"] == "tc_kaiping1" } }
        assertEquals("1601", app.reported("apply_sucess").single { it.params["name"] == "tc_kaiping1" }.params["strategy_id"])

        val (container, seen) = show(activity, "tc_city_banner1")
        app.waitFor("feed shown") { seen.shown == 1 }
        assertTrue(app.findText(container, "广告 6201000101") != null)
        app.waitFor("render reported") { app.reported("render_sucess").any { it.params["show_id"] == "6201000101" } }
        container.getChildAt(0).performClick()
        assertEquals(1, seen.clicked)
    }

    @Test
    fun iflyRewardVideoPlaysFullScreenRewardsAtItsEndAndCloses() {
        val activity = launchToMain("ifly-video")
        // frames move only with the clock that the test moves, so that an animation on the main
        // screen (the bobbing coin bubbles) can't run the clock past the countdown while the screen opens
        ShadowChoreographer.setPaused(true)
        val (_, seen) = show(activity, "tc_life_video1")
        val screen = Robolectric.buildActivity(IFLYRewardVideoActivity::class.java, started()).setup()
        val content = screen.get().window.decorView
        assertTrue(app.findText(content, "广告\n6301000101") != null)
        assertEquals(1, seen.shown)
        val label = screen.get().findViewById<android.widget.TextView>(com.zm.lib.ads.R.id.count_down_text)
        assertTrue(label.text.toString().toInt() in 1..5)
        // the countdown closes nothing before the end
        label.performClick()
        assertTrue(!screen.get().isFinishing)
        app.waitFor("video end") { seen.rewarded == 1 && app.findText(content, "关闭") != null }
        app.findText(content, "关闭")!!.performClick()
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
        assertEquals(1, seen.closed)
    }

    @Test
    fun linkBannerShowsReportsAndOpensItsPage() {
        val activity = launchToMain("zm-link")
        val (container, seen) = show(activity, "tc_city_banner1")
        assertEquals(1, seen.shown)
        app.waitFor("show reported") { app.reported("container_show").any { it.params["show_id"] == "7101000101" } }
        assertTrue(app.findText(container, "广告 7101000101") != null)
        container.getChildAt(0).performClick()
        assertEquals(1, seen.clicked)
        val page = started()
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(app.server.baseUrl() + "/page/agreement.html", page.dataString)
    }

    @Test
    fun selfRunRewardVideoPlaysTheServersVideoAndRewardsAtItsEnd() {
        while (PreloadAdCachePool.take("7301000101") != null) continue
        val activity = launchToMain("zm-video")
        app.waitFor("video preloaded") { PreloadAdCachePool.peek("7301000101") is ZMRewardAd }
        val (_, seen) = show(activity, "tc_dongdong_video1")
        app.waitFor("cache use reported") { app.reported("apply_cache").any { it.params["strategy_id"] == "1703" } }
        val screen = Robolectric.buildActivity(ZMRewardVideoActivity::class.java, started()).setup()
        val player = shadowOf(screen.get().findViewById<VideoView>(com.zm.lib.ads.R.id.videoView))
        app.waitFor("video downloaded") { player.videoPath != null }
        val served = javaClass.getResourceAsStream("/server/res/zm_video.mp4")!!.readBytes()
        assertArrayEquals(served, File(player.videoPath).readBytes())

        // the player (standing in for the device's) has read the 1-second video
        player.setDuration(1000)
        player.onPreparedListener.onPrepared(null)
        assertEquals(1, seen.shown)
        app.waitFor("video end") { seen.rewarded == 1 }
        val content = screen.get().window.decorView
        assertEquals(View.VISIBLE, screen.get().findViewById<View>(com.zm.lib.ads.R.id.ad_center_layout).visibility)
        assertTrue(app.findText(content, "自营视频广告 7301") != null)
        screen.get().findViewById<View>(com.zm.lib.ads.R.id.mute_close_img).performClick()
        assertEquals(1, seen.closed)
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
    }
}
