package com.cynemex.weather.component

import com.cynemex.weather.AppRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun launcherRunsThroughSplashToMainScreen() {
        app.launch()
        app.waitFor("main screen") { app.page() is MainFragment }
        assertEquals(listOf("/login/temp"), app.server.requests().map { it.path }.filter { it == "/login/temp" })
    }
}
