package com.cynemex.module.weather

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cynemex.module.weather.component.WeatherChildFragment
import com.cynemex.module.weather.data.UpdateCityData
import com.cynemex.module.weather.view.NoScrollViewPager
import com.cynemex.weather.AppRule
import com.cynemex.weather.component.MainFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.util.DialogPoolHolder
import component.ExchangeDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WeatherTabTest {
    @get:Rule
    val app = AppRule()

    @After
    fun releaseDialogs() = DialogPoolHolder.release("main")

    private fun openTab(): WeatherFragment {
        app.launch()
        app.waitFor("main screen") { app.page() is MainFragment }
        val main = app.page() as MainFragment
        app.waitFor("weather tab") { main.childFragmentManager.fragments.any { it is WeatherFragment && it.isVisible } }
        return main.childFragmentManager.fragments.first { it is WeatherFragment } as WeatherFragment
    }

    private fun WeatherFragment.city(index: Int): WeatherChildFragment {
        app.waitFor("city page $index") {
            childFragmentManager.fragments.any { it is WeatherChildFragment && it.index == index && it.view != null }
        }
        return childFragmentManager.fragments.first { it is WeatherChildFragment && it.index == index } as WeatherChildFragment
    }

    private fun WeatherChildFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /** The 24-hour (row 0) or the 15-day (row 1) strip of the city page. */
    private fun WeatherChildFragment.row(row: Int): RecyclerView {
        val rows = requireView().findViewById<RecyclerView>(R.id.recycleView)
        return rows.layoutManager!!.findViewByPosition(row)!!.findViewById(R.id.recycleView)
    }

    private fun currentTemperature(cityId: String) =
        app.ask("/weather/twoDays", "city_id" to cityId).getJSONObject("now").getString("temperature") + "°"

    @Test
    fun tabShowsEachCityWithTodaysWeatherAndSwipesToTheNext() {
        val tab = openTab()
        val pager = tab.requireView().findViewById<NoScrollViewPager>(R.id.viewPager)
        app.waitFor("the user's cities") { pager.adapter?.count == 2 }
        val title = tab.requireView().findViewById<TextView>(R.id.tv_city_title)
        assertEquals("北京", title.text.toString())

        val beijing = tab.city(0)
        app.waitFor("today's weather") { beijing.text(R.id.temperature_num).isNotEmpty() }
        assertEquals(currentTemperature("101010100"), beijing.text(R.id.temperature_num))
        app.waitFor("hour and day rows") { beijing.row(0).adapter?.itemCount == 24 && beijing.row(1).adapter?.itemCount == 15 }

        pager.currentItem = 1
        val shanghai = tab.city(1)
        app.waitFor("Shanghai's weather") { shanghai.text(R.id.temperature_num).isNotEmpty() }
        assertEquals(currentTemperature("101020100"), shanghai.text(R.id.temperature_num))
        assertEquals("上海", title.text.toString())
    }

    @Test
    fun tappingACoinBubbleGetsTheCoinsFromTheServer() {
        val page = openTab().city(0)
        val bubble = page.requireView().findViewById<TextView>(R.id.coin0)
        app.waitFor("coin bubble") { bubble.visibility == View.VISIBLE }
        bubble.performClick()
        app.waitFor("reward") { page.childFragmentManager.findFragmentByTag("exchange") is ExchangeDialog }
        val got = app.server.requests().last { it.path == "/getRandomCoin/addCoin" }
        val dialog = page.childFragmentManager.findFragmentByTag("exchange") as ExchangeDialog
        val coin = dialog.requireView().findViewById<TextView>(R.id.tv_exchange_coin).text.toString()
        assertEquals("+${app.server.coins(got.token)} 金币", coin)
    }

    @Test
    fun aCityTheServerDoesNotKnowShowsTheErrorAndNoWeather() {
        val tab = openTab()
        tab.city(0)
        LiveEventBus.get("add_delete_city_info", UpdateCityData::class.java).post(UpdateCityData(0, 2, "999", "无名"))
        val page = tab.city(2)
        app.waitFor("error toast") { ShadowToast.getTextOfLatestToast() == "请求数据有误，请稍后重试" }
        assertTrue(page.text(R.id.temperature_num).isEmpty())
    }
}
