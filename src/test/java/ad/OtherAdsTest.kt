package ad

import ad.helper.ReportDBProxy
import ad.repository.AdRepository
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.FrameLayout
import com.cynemex.module.weather.R
import com.cynemex.module.weather.WeatherFragment
import com.cynemex.module.weather.component.CityManageFragment
import com.cynemex.weather.AppRule
import com.cynemex.weather.component.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The placements served by Baidu, iFlytek, Tuia, the DSP SDKs and the self-run ads. */
@RunWith(RobolectricTestRunner::class)
class OtherAdsTest {
    @get:Rule
    val app = AppRule()

    private fun weatherTab(): WeatherFragment {
        app.launch()
        app.waitFor("main screen") { app.page() is MainFragment }
        val main = app.page() as MainFragment
        app.waitFor("weather tab") { main.childFragmentManager.fragments.any { it is WeatherFragment && it.view != null } }
        return main.childFragmentManager.fragments.first { it is WeatherFragment } as WeatherFragment
    }

    @Test
    fun cityManagerShowsTheBaiduFeedBanner() {
        weatherTab().requireView().findViewById<View>(R.id.iv_city_manage).performClick()
        app.waitFor("city manager") { app.page() is CityManageFragment }
        val banner = app.page()!!.requireView().findViewById<FrameLayout>(R.id.fl_ad)
        app.waitFor("Baidu feed ad") { app.findText(banner, "广告 7101401") != null }
        app.waitFor("success reported") { app.reported("apply_sucess").any { it.params["name"] == "tc_city_banner1" } }
        assertEquals("1401", app.reported("apply_sucess").single { it.params["name"] == "tc_city_banner1" }.params["strategy_id"])
    }

    @Test
    fun weatherTabNewsShowTheTuiaAdPreloadedAtTheSplash() {
        // a user who has not agreed to the privacy terms sees the splash ad, whose page starts the preloading
        // (of this app: the ads an earlier test's app left in the pool are dropped)
        val activity = app.launchAsNewDevice("device-tuia", listOf("360801"))
        app.waitFor("main screen", 20) { app.page() is MainFragment }
        app.waitFor("Tuia ad in the news") { app.findText(activity.window.decorView, "广告 360801") != null }
        app.waitFor("cache use reported") { app.reported("apply_cache").any { it.params["name"] == "tc_news_banner3" } }
        app.waitFor("show reported") { app.reported("container_show").any { it.params["show_id"] == "360801" } }

        // the news may hold the ad in more than one row: a row takes clicks once it has been shown
        fun ads(v: View): List<View> = when {
            v is TextView && v.text.toString() == "广告 360801" -> listOf(v.parent as View)
            v is ViewGroup -> (0 until v.childCount).flatMap { ads(v.getChildAt(it)) }
            else -> emptyList()
        }
        app.waitFor("a shown Tuia ad") { ads(activity.window.decorView).any { it.hasOnClickListeners() } }
        ads(activity.window.decorView).first { it.hasOnClickListeners() }.performClick()
        // the page the tap opens (after any the app started on its way, such as the assistant page)
        var page: Intent? = null
        app.waitFor("the ad's page") {
            page = page ?: generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { it.action == Intent.ACTION_VIEW }
            page != null
        }
        assertTrue(page!!.dataString!!.contains("slot=360801"))
    }

    @Test
    fun adEventsAreKeptInTheReportDatabaseAcrossARestart() {
        // the reports go to the database of this test's app, not to the one an earlier test opened
        val dao = ReportDBProxy::class.java.getDeclaredField("reportDao\$delegate").apply { isAccessible = true }
        dao.set(AdRepository::class.java.getDeclaredField("reports").apply { isAccessible = true }.get(null), dao.get(ReportDBProxy()))
        app.launch()
        app.waitFor("main screen") { app.page() is MainFragment }
        app.waitFor("an ad event") { app.reported("apply_sucess").isNotEmpty() }
        // a restarted app opens the database file anew
        val kept = ReportDBProxy().queryBigData(100)
        assertTrue(kept.any { it.act == "apply_sucess" })
    }
}
