/*
 * Drives the calendar tab of the running app under Robolectric: its month grid and almanac for
 * today, a lunar date chosen in the date dialog, and the hourly lucky-coin slots that pay at once
 * or after a reward video. openTab gets there from a fresh launch by closing the weather tab's
 * newcomer dialog and tapping navigation_1. Tests that depend on the clock shift both the
 * java.util and the Joda default zones; restore() puts them back and releases the main dialog
 * pool. Expected almanac texts come from the test server rather than being written into the test.
 */
package com.mx.brivonix.calendar.component

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cynemex.module.weather.WeatherFragment
import com.cynemex.weather.AppRule
import com.cynemex.weather.component.MainFragment
import com.mx.brivonix.calendar.R
import com.zm.common.util.DialogPoolHolder
import component.ExchangeDialog
import component.calendar.DateChooseDialog
import component.calendar.wheelview.WheelView
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CalendarTabTest {
    @get:Rule
    val app = AppRule()

    /**
     * Captured when the instance is built, before any test shifts it, so restore() can put the
     * original zone back.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restore() {
        DialogPoolHolder.release("main")
        TimeZone.setDefault(zone)
        // Joda keeps its own default zone, so it is reset together with java.util's.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone))
    }

    /** Puts the local time at about half past ten: lucky slots 1..6 have come, 7..12 not yet. */
    private fun atHalfPastTen() {
        val now = LocalTime.now(ZoneOffset.UTC)
        var minutes = 10 * 60 + 30 - (now.hour * 60 + now.minute)
        // Wraps the shift into (-720, 720] minutes; for example, at UTC 23:30 the value 630 - 1410
        // = -780 becomes 660, a +11:00 zone where the local time reads 10:30.
        if (minutes > 720) minutes -= 1440
        if (minutes <= -720) minutes += 1440
        val local = TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(minutes * 60))
        TimeZone.setDefault(local)
        // Both defaults take the same fixed offset, so code reading either API sees the same local
        // time.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(local))
    }

    /** From the start: the weather tab's newcomer dialog closed, then the calendar tab tapped. */
    private fun openTab(): Pair<MainFragment, CalendarFragment> {
        app.launch()
        app.waitFor("main screen") { app.page() is MainFragment }
        val main = app.page() as MainFragment
        // Waits for the weather page, the first tab shown, to be visible before its dialog is
        // looked for.
        app.waitFor("weather tab") { main.childFragmentManager.fragments.any { it is WeatherFragment && it.isVisible } }
        val weather = main.childFragmentManager.fragments.first { it is WeatherFragment } as WeatherFragment
        app.waitFor("newcomer dialog") { weather.newcomerDialog.view != null }
        // The close button's id comes from the weather module's R, not from this module's.
        weather.newcomerDialog.requireView().findViewById<View>(com.cynemex.module.weather.R.id.tv_newcomer_close).performClick()
        main.requireView().findViewById<View>(R.id.navigation_1).performClick()
        app.waitFor("calendar tab") { main.childFragmentManager.fragments.any { it is CalendarFragment && it.isVisible } }
        return main to main.childFragmentManager.fragments.first { it is CalendarFragment } as CalendarFragment
    }

    /**
     * Reads the text of the TextView with this id in the tab's view.
     */
    private fun CalendarFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun tabFromTheStartShowsTodaysMonthAndTodaysAlmanac() {
        val (_, tab) = openTab()
        val today = LocalDate()
        // tv_date_change shows the picked date as yyyy.MM.dd, and today is the date picked from
        // the start.
        app.waitFor("today picked") { tab.text(R.id.tv_date_change) == today.toString("yyyy.MM.dd") }
        val grid = tab.requireView().findViewById<ViewGroup>(R.id.calendar_view)
        val lunar = utils.LunarCalendar.getLunarInfo(today.year, today.monthOfYear, today.dayOfMonth)
        // The lunar label is the first two strings from getLunarInfo joined with nothing between
        // them.
        assertEquals(lunar[0] + lunar[1], tab.text(R.id.tv_lunar))
        // The grid has six rows of seven cells: cell i sits at row i / 7, column i % 7, so cell 17
        // is row 2, column 3.
        val cells = (0 until 42).map { ((grid.getChildAt(it / 7) as ViewGroup).getChildAt(it % 7) as TextView).text.toString() }
        // The newline or space after the number keeps day 1 from matching a cell such as "12\n…".
        for (day in 1..today.dayOfMonth().maximumValue) assertTrue(cells.any { it.startsWith("$day\n") || it.startsWith("$day ") })
        // an upward swipe on the month, as the screen delivers it, folds it to the picked week
        val at = IntArray(2).also { grid.getLocationInWindow(it) }
        val x = at[0] + grid.width / 2f
        val y = at[1] + grid.height / 2f
        val window = tab.requireActivity().window.decorView
        val down = SystemClock.uptimeMillis()
        // The swipe goes through the decor view from the grid's centre in window coordinates, ten
        // moves of 20 px each 16 ms apart, 200 px up in all, so the touch handling gets the events
        // as the screen would send them.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        for (step in 1..10) window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x, y - step * 20, 0))
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y - 200, 0))
        // Once folded, only one row of the grid stays visible.
        assertEquals(1, (0 until grid.childCount).count { grid.getChildAt(it).visibility == View.VISIBLE })

        val almanac = app.ask<JSONObject>("/huangli/$today")
        // The suitable label shows only the first three space-separated items of yi, so "a b c d"
        // becomes "a b c", while the taboo label shows ji in full.
        val yi = almanac.getString("yi").split(" ").take(3).joinToString(" ")
        app.waitFor("almanac") { tab.text(R.id.tv_suitable) == yi }
        assertEquals(almanac.getString("ji"), tab.text(R.id.tv_taboo))
        app.waitFor("fortune card") { tab.requireView().findViewById<View>(R.id.cl_constellation).visibility == View.VISIBLE }
        assertTrue(tab.text(R.id.tv_luck_color).startsWith("幸运颜色: "))
    }

    @Test
    fun lunarDatePickedInTheDialogMovesTheCalendarToItsSolarDayAndItsAlmanac() {
        val (main, tab) = openTab()
        val today = LocalDate()
        app.waitFor("today picked") { tab.text(R.id.tv_date_change) == today.toString("yyyy.MM.dd") }
        /** Opens the date dialog on its lunar tab. */
        fun openLunar(): View {
            tab.requireView().findViewById<View>(R.id.tv_date_change).performClick()
            // The dialog is found in the main fragment's child manager under the tag dateChoose
            // and is ready once its view exists.
            app.waitFor("date dialog") { (main.childFragmentManager.findFragmentByTag("dateChoose") as? DateChooseDialog)?.view != null }
            val view = (main.childFragmentManager.findFragmentByTag("dateChoose") as DateChooseDialog).requireView()
            view.findViewById<View>(R.id.tv_choose_lunar).performClick()
            return view
        }
        var view = openLunar()
        // Picks 2025 正月初一 on the lunar wheels; confirming moves the calendar to that solar day.
        turn(view.findViewById(R.id.wheelview_year), "2025")
        turn(view.findViewById(R.id.wheelview_month), "正月")
        turn(view.findViewById(R.id.wheelview_day), "初一")
        view.findViewById<View>(R.id.tv_btn_confirm).performClick()

        // 2025 正月初一 is 29 January 2025.
        app.waitFor("the calendar on the Spring Festival") { tab.text(R.id.tv_date_change) == "2025.01.29" }
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.tv_today).visibility)
        // The cell text is the day number, a newline and the festival label.
        assertTrue(app.findText(tab.requireView().findViewById(R.id.calendar_view), "29\n春节") != null)
        val yi = app.ask<JSONObject>("/huangli/2025-01-29").getString("yi").split(" ").take(3).joinToString(" ")
        app.waitFor("that day's almanac") { tab.text(R.id.tv_suitable) == yi }

        // a day of the last lunar year, whose lunar month is not its solar month's number: opened there, the lunar tab shows that day
        view = openLunar()
        // 腊月十五 of lunar 2024 is solar 2025-01-14, which differs in year as well as in month.
        turn(view.findViewById(R.id.wheelview_year), "2024")
        turn(view.findViewById(R.id.wheelview_month), "腊月")
        turn(view.findViewById(R.id.wheelview_day), "十五")
        view.findViewById<View>(R.id.tv_btn_confirm).performClick()
        app.waitFor("the calendar on 腊月十五") { tab.text(R.id.tv_date_change) == "2025.01.14" }
        view = openLunar()
        val shown = listOf(R.id.wheelview_year, R.id.wheelview_month, R.id.wheelview_day).map { view.findViewById<WheelView>(it) }
        // Reopened, the wheels stand on the picked day, and their current items joined read
        // 2024腊月十五.
        assertEquals("2024腊月十五", shown.joinToString("") { it.adapter.getItem(it.currentItem).toString() })
        view.findViewById<View>(R.id.tv_btn_cancel).performClick()

        // tv_today returns the calendar to today and hides itself again.
        tab.requireView().findViewById<View>(R.id.tv_today).performClick()
        assertEquals(today.toString("yyyy.MM.dd"), tab.text(R.id.tv_date_change))
        assertEquals(View.GONE, tab.requireView().findViewById<View>(R.id.tv_today).visibility)
    }

    /** Taps the wheel's neighbour rows, as a user turns it, until [item] is selected. */
    private fun turn(wheel: WheelView, item: String) {
        // first() fails the test if the wheel has no such item.
        val target = (0 until wheel.adapter.itemsCount).first { wheel.adapter.getItem(it) == item }
        // The loop relies on a tap on child 1 lowering currentItem and a tap on child 3 raising
        // it; for example, from 5 to a target of 3 it taps child 1 twice.
        while (wheel.currentItem != target) wheel.getChildAt(if (wheel.currentItem > target) 1 else 3).performClick()
    }

    @Test
    fun luckySlotsPayAtOnceOrAfterTheVideoAndNotBeforeTheirHour() {
        // Runs before openTab so that the slots are laid out for the shifted time.
        atHalfPastTen()
        val (main, tab) = openTab()
        // the layout already reads 领取: the served list is in once slot 1 takes taps
        app.waitFor("slots") { tab.requireView().findViewById<View>(R.id.ll_luck_hour1).hasOnClickListeners() }
        // The token of the slots request names the user whose coins the server keeps count of.
        val token = app.server.requests().last { it.path == "/coin/luck_time" }.token
        val content = tab.requireActivity().findViewById<ViewGroup>(android.R.id.content)

        // Slot 7 (12:00) hasn't come: a tap asks nothing.
        tab.requireView().findViewById<View>(R.id.ll_luck_hour7).performClick()
        // Slot 7 has no click listener, so the tap made no request.
        assertFalse(tab.requireView().findViewById<View>(R.id.ll_luck_hour7).hasOnClickListeners())

        // Slot 1 pays at once, then offers its extra coins after a video.
        tab.requireView().findViewById<View>(R.id.ll_luck_hour1).performClick()
        // The server's coins go 0 → 10 for slot 1, then → 30 with the extra 20 after the video,
        // then → 60 with slot 2's 30 after its own video.
        app.waitFor("slot 1 paid") { app.server.coins(token) == 10 }
        app.waitFor("double dialog") { (main.childFragmentManager.findFragmentByTag("exchange") as? ExchangeDialog)?.view != null }
        assertEquals("已领取", tab.text(R.id.tv_luck_hour1_bottom))
        var dialog = main.childFragmentManager.findFragmentByTag("exchange") as ExchangeDialog
        assertEquals("额外获得20金币", (dialog.requireView().findViewById<TextView>(com.cynemex.weather.R.id.tv_exchange_title)).text.toString())
        // btn_exchange_double starts the video for the extra coins, and closing the video pays
        // them.
        dialog.requireView().findViewById<View>(com.cynemex.weather.R.id.btn_exchange_double).performClick()
        app.waitFor("extra video") { app.findText(content, "关闭") != null }
        app.findText(content, "关闭")!!.performClick()
        app.waitFor("extra coins") { app.server.coins(token) == 30 }

        // The offer dialog must be gone before the next exchange dialog is looked up, or the
        // lookup could find the old one.
        app.waitFor("extra dialog gone") { !dialog.isAdded }
        app.waitFor("exchange dialog") { (main.childFragmentManager.findFragmentByTag("exchange") as? ExchangeDialog)?.view != null }
        dialog = main.childFragmentManager.findFragmentByTag("exchange") as ExchangeDialog
        // The follow-up dialog shows the extra 20 as a plain reward, without the double button.
        assertPlainReward(dialog, 20)
        dialog.requireView().findViewById<View>(com.cynemex.weather.R.id.btn_exchange_close).performClick()

        // Slot 2 pays only after its reward video.
        tab.requireView().findViewById<View>(R.id.ll_luck_hour2).performClick()
        app.waitFor("slot video") { app.findText(content, "关闭") != null }
        // The loading toast shows that slot 2 starts its video instead of paying; the coin count
        // and the absence of a location 2 add_luck_coin request confirm that nothing was paid yet.
        assertEquals("正在加载视频", ShadowToast.getTextOfLatestToast())
        assertEquals(30, app.server.coins(token))
        assertTrue(app.server.requests().none { it.path == "/coin/add_luck_coin" && it.params["location"] == "2" })
        app.findText(content, "关闭")!!.performClick()
        app.waitFor("slot 2 paid") { app.server.coins(token) == 60 }
        app.waitFor("slot 2 got") { tab.text(R.id.tv_luck_hour2_bottom) == "已领取" }
        // after slot 1's offer, slot 2's popup shows its own reward, with no offer
        app.waitFor("slot 2 dialog") { (main.childFragmentManager.findFragmentByTag("exchange") as? ExchangeDialog)?.view != null }
        assertPlainReward(main.childFragmentManager.findFragmentByTag("exchange") as ExchangeDialog, 30)
    }

    /**
     * A plain reward has the title 恭喜获得, the coin text "+N 金币" and the double button hidden.
     */
    private fun assertPlainReward(dialog: ExchangeDialog, coin: Int) {
        val view = dialog.requireView()
        assertEquals("恭喜获得", view.findViewById<TextView>(com.cynemex.weather.R.id.tv_exchange_title).text.toString())
        assertEquals("+$coin 金币", view.findViewById<TextView>(com.cynemex.weather.R.id.tv_exchange_coin).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(com.cynemex.weather.R.id.btn_exchange_double).visibility)
    }
}
