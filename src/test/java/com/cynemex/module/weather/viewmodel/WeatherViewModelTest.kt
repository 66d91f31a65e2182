package com.cynemex.module.weather.viewmodel

import com.cynemex.weather.AppRule
import com.cynemex.weather.component.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WeatherViewModelTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun cityWeatherComesFromTheServerAndAnUnknownCityShowsItsError() {
        app.launch()
        app.waitFor("signed in") { app.page() is MainFragment }
        val model = WeatherViewModel()

        model.loadWeatherInfo("101010100")
        model.loadWeather24Data("101010100")
        model.loadWeather15Data("101010100")
        app.waitFor("weather") {
            model.twoDaysLiveData.value != null && model.twentyFourHourLiveData.value != null &&
                model.fifteenDaysLiveData.value != null
        }
        assertEquals(24, model.twentyFourHourLiveData.value!!.data.size)
        val days = model.fifteenDaysLiveData.value!!.data
        assertEquals(15, days.size)
        // today's card and today's entry of the 15 days agree
        assertEquals(days[1].day_weather, model.twoDaysLiveData.value!!.today!!.weather)

        model.loadWeather15Data("999")
        app.waitFor("error shown") { ShadowToast.getTextOfLatestToast() == "未知城市" }
    }
}
