package com.cynemex.module.weather

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cynemex.module.weather.component.AirQualityFragment
import com.cynemex.module.weather.component.CityManageFragment
import com.cynemex.module.weather.component.SeventyTwoHourFragment
import com.cynemex.module.weather.component.WeatherChildFragment
import com.cynemex.module.weather.data.UpdateCityData
import com.cynemex.module.weather.view.NoScrollViewPager
import com.cynemex.weather.AppRule
import com.cynemex.weather.component.MainFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixrefen.module.weather.operate.OperateDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.Kue
import com.zm.common.router.Router
import com.zm.module.task.component.ActiveFragment
import com.zm.common.util.DialogPoolHolder
import component.ExchangeDialog
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.os.Looper
import java.time.Duration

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

    /** The 24-hour (row 0) or the 15-day (row 1) strip of the city page, while it is laid out. */
    private fun WeatherChildFragment.row(row: Int): RecyclerView? {
        val rows = requireView().findViewById<RecyclerView>(R.id.recycleView)
        return rows.layoutManager!!.findViewByPosition(row)?.findViewById(R.id.recycleView)
    }

    private fun currentTemperature(cityId: String) =
        app.ask<JSONObject>("/weather/twoDays", "city_id" to cityId).getJSONObject("now").getString("temperature") + "°"

    @Test
    fun tabShowsEachCityWithTodaysWeatherAndSwipesToTheNext() {
        val tab = openTab()
        val pager = tab.requireView().findViewById<NoScrollViewPager>(R.id.viewPager)
        app.waitFor("the user's cities") { pager.adapter?.count == 2 }
        val title = tab.requireView().findViewById<TextView>(R.id.tv_city_title)
        assertEquals("北京", title.text.toString())

        val beijing = tab.city(0)
        app.waitFor("today's weather") { beijing.text(R.id.temperature_num) != "--°" }
        assertEquals(currentTemperature("101010100"), beijing.text(R.id.temperature_num))
        app.waitFor("hour and day rows") { beijing.row(0)?.adapter?.itemCount == 24 && beijing.row(1)?.adapter?.itemCount == 15 }

        pager.currentItem = 1
        val shanghai = tab.city(1)
        app.waitFor("Shanghai's weather") { shanghai.text(R.id.temperature_num) != "--°" }
        assertEquals(currentTemperature("101020100"), shanghai.text(R.id.temperature_num))
        assertEquals("上海", title.text.toString())
    }

    @Test
    fun locatedCityThatIsAlsoInTheUsersListGetsOnePage() {
        Kue.instance.sharedPreferences.edit().putString("location_city", "101020100#上海").commit()
        val tab = openTab()
        val pager = tab.requireView().findViewById<NoScrollViewPager>(R.id.viewPager)
        app.waitFor("the user's cities") { pager.adapter?.count ?: 0 > 0 }
        assertEquals(listOf("上海", "北京"), (0 until pager.adapter!!.count).map { tab.city(it).cityName })
    }

    @Test
    fun newcomerDialogThenACoinBubbleGetsTheCoinsFromTheServer() {
        val tab = openTab()
        app.waitFor("newcomer dialog") { tab.newcomerDialog.view != null }
        val newcomer = tab.newcomerDialog.requireView().findViewById<TextView>(R.id.tv_newcomer_coin).text.toString()
        assertEquals("5000金币", newcomer)
        tab.newcomerDialog.requireView().findViewById<View>(R.id.tv_newcomer_close).performClick()

        val page = tab.city(0)
        val bubble = page.requireView().findViewById<TextView>(R.id.coin0)
        app.waitFor("coin bubble") { bubble.visibility == View.VISIBLE }
        bubble.performClick()
        app.waitFor("reward") {
            // the operation popup, when it comes first, holds the dialog queue until it is closed
            (tab.childFragmentManager.findFragmentByTag("OperateDialog") as OperateDialog?)?.view?.findViewById<View>(R.id.operate_close)?.performClick()
            (page.childFragmentManager.findFragmentByTag("exchange") as? ExchangeDialog)?.view != null
        }
        val got = app.server.requests().last { it.path == "/getRandomCoin/addCoin" }
        val dialog = page.childFragmentManager.findFragmentByTag("exchange") as ExchangeDialog
        val coin = dialog.requireView().findViewById<TextView>(R.id.tv_exchange_coin).text.toString()
        assertEquals("+${app.server.coins(got.token)} 金币", coin)
    }

    @Test
    fun panelRedPacketAndTheLifeAdviceVideoPayAfterTheirVideos() {
        val tab = openTab()
        app.waitFor("newcomer dialog") { tab.newcomerDialog.view != null }
        tab.newcomerDialog.requireView().findViewById<View>(R.id.tv_newcomer_close).performClick()
        val page = tab.city(0)
        val content = tab.requireActivity().findViewById<ViewGroup>(android.R.id.content)
        fun watch() {
            app.waitFor("video") { app.findText(content, "关闭") != null }
            app.findText(content, "关闭")!!.performClick()
        }
        val panel = page.requireView().findViewById<TextView>(R.id.float_coin0)
        app.waitFor("panel red packet") { panel.visibility == View.VISIBLE }
        val coin = panel.text.toString().toInt()
        panel.performClick()
        watch()
        app.waitFor("panel paid") { panel.visibility == View.GONE }
        val token = app.server.requests().last { it.path == "/floatRedPackage/addPanelCoin" }.token
        assertEquals(coin, app.server.coins(token))

        var advice: View? = null
        app.waitFor("video advice") { advice = app.findText(page.requireView(), "好看视频"); advice != null }
        while (advice!!.parent !is RecyclerView) advice = advice!!.parent as View
        advice!!.performClick()
        watch()
        app.waitFor("life paid") {
            val life = app.server.requests().lastOrNull { it.path == "/floatRedPackage/addLifeCoin" }
            life != null && app.server.coins(token) == coin + life.params["coin"]!!.toInt()
        }
    }

    @Test
    fun aCityTheServerDoesNotKnowShowsTheErrorAndNoWeather() {
        val tab = openTab()
        tab.city(0)
        LiveEventBus.get("add_delete_city_info", UpdateCityData::class.java).post(UpdateCityData(0, 2, "999", "无名"))
        val page = tab.city(2)
        app.waitFor("error toast") { ShadowToast.showedToast("请求数据有误，请稍后重试") }
        assertEquals("--°", page.text(R.id.temperature_num))
    }

    @Test
    fun bigFloatRedPacketPaysOutAfterItsVideo() {
        val tab = openTab()
        val float = tab.requireView().findViewById<View>(R.id.float_ad_right_view)
        app.waitFor("float red packet") { float.visibility == View.VISIBLE }
        val coin = tab.requireView().findViewById<TextView>(R.id.float_ad_right_tv).text.toString()
        float.performClick()
        app.waitFor("big red packet") { tab.bigFloatRedDialog.view != null }
        tab.bigFloatRedDialog.requireView().findViewById<View>(R.id.operate_dialog_image).performClick()

        val content = tab.requireActivity().findViewById<ViewGroup>(android.R.id.content)
        app.waitFor("reward video") { app.findText(content, "关闭") != null }
        app.findText(content, "关闭")!!.performClick()
        app.waitFor("coins") { ShadowToast.showedToast("恭喜获得${coin}金币") }
        val token = app.server.requests().last { it.path == "/floatRedPackage/addCoin" }.token
        assertEquals(coin.toInt(), app.server.coins(token))
        assertEquals(View.GONE, float.visibility)
    }

    @Test
    fun tuiaFloatAdShowsItsSlotAndReportsTheTap() {
        val tab = openTab()
        val wall = tab.requireView().findViewById<ViewGroup>(R.id.TMAw1)
        app.waitFor("Tuia ad") { app.findText(wall, "广告\n360701") != null }
        (app.findText(wall, "广告\n360701")!!.parent as View).performClick()
        app.waitFor("click report") {
            app.server.requests().any { it.path == "/ad/report" && it.params["action"] == "click_baidussp" }
        }
    }

    @Test
    fun goldenEggOpensOnTapAndShowsItsBlessing() {
        val tab = openTab()
        val eggs = tab.requireView().findViewById<ViewGroup>(R.id.ll_golden_eggs)
        app.waitFor("golden eggs") { eggs.childCount == 2 }
        val coin = app.ask<JSONObject>("/floatRedPackage/getFloatAdList").getJSONArray("list").getJSONObject(0).getInt("coin")
        app.findText(eggs, "金蛋\n$coin")!!.performClick()
        app.waitFor("opened egg") { app.findText(eggs, "风调雨顺") != null }
        val token = app.server.requests().last { it.path == "/floatRedPackage/openFloatAd" }.token
        assertEquals(coin, app.server.coins(token))
    }

    @Test
    fun cityManagerAddsAndDeletesCitiesOverTheKeptTab() {
        val tab = openTab()
        val tabView = tab.requireView()
        val pager = tabView.findViewById<NoScrollViewPager>(R.id.viewPager)
        app.waitFor("the user's cities") { pager.adapter?.count == 2 }
        tabView.findViewById<View>(R.id.iv_city_manage).performClick()
        app.waitFor("city manager") { app.page() is CityManageFragment }
        app.page()!!.requireView().findViewById<View>(R.id.search_view).performClick()
        val hot = app.page()!!.requireView().findViewById<RecyclerView>(R.id.rv_city2)
        app.waitFor("hot cities") { (0 until hot.childCount).any { app.findText(hot.getChildAt(it), "杭州") != null } }
        (0 until hot.childCount).map { hot.getChildAt(it) }.first { app.findText(it, "杭州") != null }.performClick()

        app.waitFor("back on the tab with Hangzhou") { app.page() is MainFragment && pager.adapter?.count == 3 }
        assertSame(tabView, tab.view)
        val bar = app.page()!!.requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertTrue(bar.isShown && (0 until bar.menu.size()).any { bar.menu.getItem(it).isVisible })
        assertEquals(listOf("北京", "上海", "杭州"), app.ask<JSONArray>("/city/userCityList").let { list ->
            (0 until list.length()).map { list.getJSONObject(it).getString("city_name") }
        })
        val hangzhou = tab.city(2)
        app.waitFor("Hangzhou's weather") { hangzhou.text(R.id.temperature_num) == currentTemperature("101210101") }

        tabView.findViewById<View>(R.id.iv_city_manage).performClick()
        app.waitFor("city manager") { app.page() is CityManageFragment }
        val added = app.page()!!.requireView().findViewById<RecyclerView>(R.id.rv_city)
        app.waitFor("the added cities") { added.childCount == 3 }
        Thread.sleep(1000) // the city manager takes one tap a second
        added.getChildAt(1).findViewById<View>(R.id.right).performClick()
        app.waitFor("Shanghai deleted") { app.server.requests().any { it.path == "/city/deleteCity" } && pager.adapter?.count == 2 }
        app.page()!!.requireActivity().onBackPressed()
        app.waitFor("back on the tab") { app.page() is MainFragment }
        app.waitFor("the pages laid out") { tab.childFragmentManager.fragments.count { it is WeatherChildFragment } == 2 }
        assertEquals(listOf("北京", "杭州"), tab.childFragmentManager.fragments.filterIsInstance<WeatherChildFragment>()
            .map { it.requireArguments().getString("name") }.sorted())
    }

    @Test
    fun airQualityAndDayPagesOpenFromTheCityPage() {
        val page = openTab().city(0)
        app.waitFor("today's weather") { page.text(R.id.temperature_num) != "--°" }
        var day: View? = null
        app.waitFor("15 days laid out") { day = page.row(1)?.takeIf { it.adapter?.itemCount == 15 }?.layoutManager?.findViewByPosition(2); day != null }
        day!!.performClick()
        app.waitFor("day page") { app.page() is SeventyTwoHourFragment }
        app.waitFor("the day's details") { app.server.requests().any { it.path == "/weather/newLifeWeather" } }
        app.waitFor("the day's banner") { app.findText(app.page()!!.requireView(), "广告\n945502001") != null }
        app.waitFor("banner load reported") { app.reported("apply_sucess").any { it.params["name"] == "tc_72ztyw_banner2" } }
        app.page()!!.requireActivity().onBackPressed()
        app.waitFor("back") { app.page() is MainFragment }

        page.requireView().findViewById<View>(R.id.air_quality).performClick()
        app.waitFor("air quality page") { app.page() is AirQualityFragment }
        val aqi = app.ask<JSONObject>("/weather/twoDays", "city_id" to "101010100").getJSONObject("now").getInt("air_quality")
        assertEquals("$aqi", app.page()!!.requireView().findViewById<TextView>(R.id.air_quality_num).text.toString())
        app.waitFor("48 hours of air") { app.server.requests().any { it.path == "/weather/air" && it.params["city_id"] == "101010100" } }
    }

    @Test
    fun operationPopupShowsOncePerItsIntervalUpToItsFrequency() {
        val tab = openTab()
        app.waitFor("newcomer dialog") { tab.newcomerDialog.view != null }
        tab.newcomerDialog.requireView().findViewById<View>(R.id.tv_newcomer_close).performClick()
        val popup = { tab.childFragmentManager.findFragmentByTag("OperateDialog") as OperateDialog? }
        repeat(2) { shown ->
            app.waitFor("popup ${shown + 1}", 30) { popup()?.view?.isShown == true }
            assertEquals("+88金币", popup()!!.requireView().findViewById<TextView>(R.id.operate_coin).text.toString())
            if (shown == 0) {
                popup()!!.requireView().findViewById<View>(R.id.operate_close).performClick()
            } else {
                // its picture opens the popup's page
                popup()!!.requireView().findViewById<View>(R.id.operate_pic).performClick()
                app.waitFor("activity page") { app.page() is ActiveFragment }
                Router.back()
                app.waitFor("back") { app.page() is MainFragment }
            }
            app.waitFor("popup closed") { popup() == null }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        }
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(20)
        }
        assertNull(popup()) // two shows a day
        assertEquals(1, app.server.requests().count { it.path == "/pop/configs" })
    }
}
