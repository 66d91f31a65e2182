package ad

import android.view.View
import android.widget.FrameLayout
import com.cynemex.module.weather.R
import com.cynemex.module.weather.WeatherFragment
import com.cynemex.module.weather.component.CityManageFragment
import com.cynemex.weather.AppRule
import com.cynemex.weather.component.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The placements served by Baidu, iFlytek, Tuia, the DSP SDKs and the self-run ads. */
@RunWith(RobolectricTestRunner::class)
class OtherAdsTest {
    @get:Rule
    val app = AppRule()

    private fun reported(action: String) =
        app.server.requests().filter { it.path == "/ad/report" && it.params["action"] == action }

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
        assertEquals("1401", reported("apply_sucess").single { it.params["name"] == "tc_city_banner1" }.params["strategy_id"])
    }
}
