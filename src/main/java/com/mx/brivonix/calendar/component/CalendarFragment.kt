/*
 * Runs the calendar tab: a calendar with today's lunar date, holiday marks, the selected day's
 * almanac, a constellation fortune card and twelve two-hour lucky-hour reward slots.
 * onFragmentFirstVisible starts CalendarViewModel loads and observes its streams to fill the
 * views; onVisible refreshes slots and fortunes; onDestroyView drops three observers and the
 * minute-tick receiver. The slot for the current time comes from calculateLuckyHourIndex and is
 * stored under last_index, so the tick receiver opens each later slot once. Taps on a claimable
 * slot go through hoursClickListener, sometimes a rewarded video, then the view model; reward
 * dialogs are queued on the main DialogPool.
 */
package com.mx.brivonix.calendar.component

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.brivonix.calendar.R
import com.mx.brivonix.calendar.model.AlmanacEntity
import com.mx.brivonix.calendar.model.FortunesBean
import com.mx.brivonix.calendar.model.HolidayEntity
import com.mx.brivonix.calendar.model.LuckCoinBean
import com.mx.brivonix.calendar.ncalendar.calendar.BaseCalendar
import com.mx.brivonix.calendar.ncalendar.calendar.EmuiCalendar
import com.mx.brivonix.calendar.ncalendar.enumeration.CheckModel
import com.mx.brivonix.calendar.ncalendar.enumeration.DateChangeBehavior
import com.mx.brivonix.calendar.ncalendar.listener.OnCalendarChangedListener
import com.mx.brivonix.calendar.ncalendar.painter.InnerPainter
import com.mx.brivonix.calendar.ncalendar.utils.LunarUtils
import com.mx.brivonix.calendar.ncalendar.view.WeekBar
import com.mx.brivonix.calendar.viewmodel.CalendarViewModel
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import com.umeng.analytics.MobclickAgent
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.component.TabFragment
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolHolder
import com.zm.common.util.Logger
import com.zm.common.util.ToastUtils

import component.ExchangeDialog
import component.calendar.DateChooseDialog

import configs.Constants

import helpers.EventTracker

import ad.AdViewFactory
import ad.AdViewPool
import ad.repository.AdConfigManager

import java.util.ArrayList
import java.util.Calendar

import org.joda.time.LocalDate

/**
 * Registered with ARouter under /module_calendar/index; as a TabFragment it reports the page name
 * calendar_page.
 */
@Route(path = "/module_calendar/index")
class CalendarFragment : BaseFragment(), TabFragment {

    /**
     * Created on first access and scoped to this fragment, so every observer, load and claim below
     * shares one instance.
     */
    private val viewModel: CalendarViewModel by lazy {
        ViewModelProviders.of(this).get(CalendarViewModel::class.java)
    }
    /**
     * Null until onFragmentFirstVisible. calculateLuckyHourIndex reuses and overwrites this one
     * instance on every call instead of building a new Calendar.
     */
    private var currentCalendar: Calendar? = null
    /**
     * Holds the calendar's painter only when it is an InnerPainter; otherwise it stays null and
     * holiday marks are skipped.
     */
    private var painter: InnerPainter? = null
    /**
     * Shared-preferences key for the highest slot already opened (1–12). setLuckHourItem and the
     * tick receiver write it; the receiver reads it with a default of 12.
     */
    private val lastIndexKey = "last_index"
    /**
     * Last constellation name read from the constellation_info preference; onVisible compares
     * against it to decide whether fortunes must be reloaded.
     */
    private var constellation = ""
    /**
     * today and currentDate are fixed when the fragment is constructed and never refreshed;
     * currentDate is the yyyy-MM-dd form passed to the first almanac load and to every fortune
     * load.
     */
    private val today = LocalDate()
    private val currentDate = today.toString("yyyy-MM-dd")
    /**
     * One instance of each dialog lives as long as the fragment; every show path dismisses it if
     * it is already added and reconfigures it before queuing it again. exchangeDialog is shared by
     * both reward dialogs.
     */
    private var dateChooseDialog = DateChooseDialog.create()
    private var exchangeDialog = ExchangeDialog.newInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_calendar, container, false)
    }

    /**
     * Detaches the holidays, luckyHoursTimes and addHoursCoinResult observers, which were
     * registered with the fragment itself as owner; the other observers stay until the fragment's
     * own lifecycle is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.holidays.removeObservers(this)
        viewModel.luckyHoursTimes.removeObservers(this)
        viewModel.addHoursCoinResult.removeObservers(this)

        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, for example when the view goes before onFragmentFirstVisible ran; the
        // exception is swallowed.
        try {
            context?.unregisterReceiver(timeTickReceiver)
        } catch (ignore: Exception) {
        }
    }

    /**
     * Configures the calendar, shows today's lunar date, attaches the date listener, starts the
     * holiday, almanac and fortune loads, observes every view-model stream, registers the
     * minute-tick receiver and wires the click handlers.
     */
    @SuppressLint("SetTextI18n")
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Must be set before any slot binding or tick handling; until then calculateLuckyHourIndex
        // returns 13, which binds nothing.
        currentCalendar = Calendar.getInstance()
        val calendarView = requireView().findViewById<EmuiCalendar>(R.id.calendar_view)
        calendarView.setCheckMode(CheckModel.SINGLE_DEFAULT_CHECKED)
        calendarView.setDefaultCheckedFirstDate(true)
        // If the painter is another type, the cast throws, the trace is printed and painter stays
        // null, so holiday lists are never passed on.
        try {
            painter = (calendarView.calendarPainter as InnerPainter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Lunar month and day strings are joined with no separator. This header always shows
        // today, not the selected day.
        val lunarEntity = LunarUtils.getLunar(today.year, today.monthOfYear, today.dayOfMonth)
        requireView().findViewById<TextView>(R.id.tv_lunar).text = lunarEntity.lunarMonthStr + lunarEntity.lunarDayStr
        //星座信息
        val constellationInfo = Kue.instance.sharedPreferences.getString("constellation_info", "")
        // getString has a nullable result in Kotlin; null leaves constellation as the empty
        // string, which is what the first loadFortunes receives.
        if (constellationInfo != null) {
            constellation = constellationInfo
        }


        // On each selection change the Today button appears only when the selection is not today,
        // the header shows the date as yyyy.MM.dd, and the almanac reloads for that day.
        calendarView.setOnCalendarChangedListener(object : OnCalendarChangedListener {
            override fun onCalendarChange(calendar: BaseCalendar?, year: Int, month: Int, localDate: LocalDate?,
                                          behavior: DateChangeBehavior?) {
                try {
                    // LocalDate.toString() gives ISO yyyy-MM-dd, so this compares whole days. A
                    // null date fails the test and shows the button, then the !! below throws into
                    // the catch.
                    if (localDate?.toString() == today.toString()) {
                        requireView().findViewById<TextView>(R.id.tv_today).visibility = View.GONE
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_today).visibility = View.VISIBLE
                    }
                    // This dotted form is read back by the tv_date_change click handler and turned
                    // into yyyy-MM-dd for the date dialog.
                    requireView().findViewById<TextView>(R.id.tv_date_change).text = localDate!!.toString("yyyy.MM.dd")
                    // the almanac card shows the picked day's
                    viewModel.loadAlmanac(localDate.toString("yyyy-MM-dd"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })


        // Flattens every entry's rest_day and work_day lists into two lists, keeping order and
        // duplicates, and hands them to the painter. An empty result passes two empty lists; with
        // no InnerPainter nothing happens.
        viewModel.holidays.observe(this, Observer<List<HolidayEntity>> { holidayEntityList: List<HolidayEntity> ->

            val restDay: ArrayList<String> = java.util.ArrayList<String>()
            val workDay: ArrayList<String> = java.util.ArrayList<String>()
            for (holiday in holidayEntityList) {
                restDay.addAll(holiday.rest_day)
                workDay.addAll(holiday.work_day)
            }
            painter?.setHolidays(restDay, workDay)

        })

        // The loads start before the almanac and fortunes observers are attached. That still works
        // because a LiveData delivers its latest value to an observer once the observer becomes
        // active.
        viewModel.loadHolidayByYear()
        //黄历 运势
        viewModel.loadAlmanac(currentDate)
        // Uses whatever constellation was read above, possibly the empty string.
        viewModel.loadFortunes(currentDate, constellation)

        // Null values are ignored. yi fills tv_suitable and ji fills tv_taboo by one rule: 无 when
        // empty, the first three space-separated words when there are more than three, otherwise
        // the whole text.
        viewModel.almanac.observe(this, Observer<AlmanacEntity> {
            if (it != null) {
                if (it.yi.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_suitable).text = "无"
                } else {
                    val split = it.yi.split(" ")
                    // Example: "a b c d" splits into 4 parts and shows "a b c", while "a b c" is
                    // shown unchanged. The split is on single spaces, so a double space yields an
                    // empty part that counts toward the three.
                    if (split.size > 3) {
                        requireView().findViewById<TextView>(R.id.tv_suitable).text = "${split[0]} ${split[1]} ${split[2]}"
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_suitable).text = "${it.yi}"
                    }
                }

                if (it.ji.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_taboo).text = "无"
                } else {
                    // Same rule as yi above, applied to tv_taboo.
                    val split = it.ji.split(" ")
                    if (split.size > 3) {
                        requireView().findViewById<TextView>(R.id.tv_taboo).text = "${split[0]} ${split[1]} ${split[2]}"
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_taboo).text = "${it.ji}"
                    }
                }

            }
        })


        // Acts only when the response names a constellation. The name is stored through Constants,
        // the card becomes visible and shows the matching icon, lucky color and lucky number. A
        // missing name leaves the card as it was.
        viewModel.fortunes.observe(this, Observer<FortunesBean> {
            if (it != null && !TextUtils.isEmpty(it.constellation)) {
                Constants.setConstellation(it.constellation ?: "")
                requireView().findViewById<ConstraintLayout>(R.id.cl_constellation).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_constellation).setImageResource(zodiacIconRes(it.constellation ?: ""))
                requireView().findViewById<TextView>(R.id.tv_luck_color).text = "幸运颜色: ${it.today.lucky_color}"
                requireView().findViewById<TextView>(R.id.tv_luck_num).text = "幸运数字： ${it.today.lucky_number}"
            }
        })

        //吉时
        viewModel.luckyHoursTimes.observe(this, Observer<List<LuckCoinBean>> {
            // Each bean is bound to the slot numbered by its location (1–12) with its own status;
            // bindLuckHour ignores locations outside 1–12.
            if (it != null) {
                for (item in it) {
                    val status = item.status//领取状态 0已领取 1未领
                    val finalIndex = item.location
                    bindLuckHour(finalIndex, status)
                }

            }
        })
        // Opens the double-reward dialog: coin is the base amount, reward_coin the extra amount
        // and location the 1-based slot.
        viewModel.luckyRewardCoin.observe(this, Observer<LuckCoinBean> {
            showLuckyDoubleDialog(it.coin, it.reward_coin, it.location)
        })
        // Shows the reward dialog with reward_coin after an extra-reward claim.
        viewModel.addRewardCoinResult.observe(this, Observer<LuckCoinBean> {
            showExchangeDialog(it.reward_coin, 1, it.location)

        })
        // Result of claiming a slot. The bean is marked claimed and the slot is redrawn as 已领取
        // before any dialog opens.
        viewModel.addHoursCoinResult.observe(this, Observer<LuckCoinBean> {
            if (it != null) {
                it.status = 0
                bindLuckHour(it.location, 0)
                // location is 1-based, so even locations are the slots at 0-based odd indexes,
                // whose claims may go through a video in hoursClickListener. Example: location 4
                // shows the reward dialog at once; location 3 calls loadLuckyRewardCoin instead.
                if (it.location % 2 == 0) {
                    showExchangeDialog(it.coin, 1, it.location)
                } else {
                    viewModel.loadLuckyRewardCoin(it.coin, it.location)
                }
            }
        })
        //时间广播
        context?.registerReceiver(timeTickReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
        // Setting EmptyClickListener makes the week bar clickable, so taps on it are consumed
        // there instead of reaching views underneath.
        requireView().findViewById<WeekBar>(R.id.week_bar).setOnClickListener(EmptyClickListener)
        requireView().findViewById<TextView>(R.id.tv_today).setOnClickListener {
            requireView().findViewById<EmuiCalendar>(R.id.calendar_view).toToday()
        }
        // Reports the tap, then opens the date dialog preset to the shown date, turning yyyy.MM.dd
        // into yyyy-MM-dd.
        requireView().findViewById<TextView>(R.id.tv_date_change).setOnClickListener {
            EventTracker.track(
                "user_action", listOf("null", "tc_date_switch_click", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.CALENDAR_EN.value, "qh_c")
            showDateChooseDialog(requireView().findViewById<TextView>(R.id.tv_date_change).text.toString().replace(".", "-"))
        }

        // The almanac card and the constellation card open the same route; they differ only in the
        // tab argument, 0 here and 1 below.
        requireView().findViewById<ConstraintLayout>(R.id.cl_almanac).setOnClickListener {
            EventTracker.track(
                "user_action", listOf("null", "tc_enter_huangli_click", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.CALENDAR_EN.value, "hl_c")
            router.navigate("/module_task/almanac_fortunes", mapOf("tab" to 0))
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_constellation).setOnClickListener {
            EventTracker.track(
                "user_action", listOf("null", "tc_enter_yunshi_click", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.CALENDAR_EN.value, "ys_c")
            router.navigate("/module_task/almanac_fortunes", mapOf("tab" to 1))
        }
        // CalendarStateReporter reports switches to the week state.
        calendarView.setOnCalendarStateChangedListener(CalendarStateReporter)

    }

    /**
     * MobclickAgent page end here and page start in onResume are paired under the class's simple
     * name.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(CalendarFragment::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(CalendarFragment::class.java.simpleName)

    }

    /**
     * Refreshes the slots through loadLuckyHoursTime, then reloads fortunes only when the stored
     * constellation is non-empty and differs from the cached one. Example: cached "" and stored
     * "x" reloads; stored "" never reloads, so the card keeps its last fortune.
     */
    override fun onVisible() {
        super.onVisible()
        // Nothing runs while the fragment is not attached to an activity.
        if (!isAdded) return
        viewModel.loadLuckyHoursTime()
        val constellationInfo = Kue.instance.sharedPreferences.getString("constellation_info", "")
            ?: ""
        if (constellationInfo.isNotEmpty() && this@CalendarFragment.constellation != constellationInfo) {
            this@CalendarFragment.constellation = constellationInfo
            //刷新运势
            viewModel.loadFortunes(currentDate, this@CalendarFragment.constellation)
        }
    }

    /**
     * Works only when the activity has a support fragment manager. The confirm callback jumps the
     * calendar to the picked year, month and day and ignores the lunar values. The dialog is
     * handed to the main DialogPool instead of being shown directly.
     */
    private fun showDateChooseDialog(date: String) {
        activity?.supportFragmentManager?.let {
            // Dismissing first lets the single instance be queued again while it is on screen.
            // dismissAllowingStateLoss does not throw after the state is saved.
            if (dateChooseDialog.isAdded) {
                dateChooseDialog.dismissAllowingStateLoss()
            }
            dateChooseDialog.date = date
            dateChooseDialog.setConfirmCallback { _, year, month, day, lunarYear, lunarMonth, lunarDay ->
                requireView().findViewById<EmuiCalendar>(R.id.calendar_view).jumpDate(year, month, day)
            }
            // The activity's manager checked above is only a guard. The entry uses this fragment's
            // own fragmentManager, and nothing is queued when that is null.
            val fragmentManager = fragmentManager
            if (fragmentManager != null) {
                val dialogPool = DialogPoolHolder.get("main")
                dialogPool.enqueue(
                    DialogPool.DialogEntry(
                        dateChooseDialog,
                        "dateChoose",
                        fragmentManager,
                        2
                    )
                )
            }
        }
    }


    /**
     * show 领取奖励
     */
    @SuppressLint("SetTextI18n")
    private fun showExchangeDialog(coin: Int, type: Int = 0, index: Int) {
        // Reuses the shared exchangeDialog but sets only type, coin and non-cancelable, so the
        // title and double callbacks keep what showLuckyDoubleDialog last set. type defaults to 0,
        // but every caller passes 1. index is the 1-based slot location.
        activity?.supportFragmentManager?.let {
            if (exchangeDialog.isAdded)
                exchangeDialog.dismissAllowingStateLoss()

            exchangeDialog.setDialogType(type)
            exchangeDialog.setCoin(coin)
            exchangeDialog.isCancelable = false
            val fragmentManager = fragmentManager
            if (fragmentManager != null) {
                // Tracking ids use index - 1 to match the 0-based ids from hoursClickListener;
                // location 3 reports ..._2.
                EventTracker.track(
                    "user_action", listOf("null",
                    "tc_luckyhours_extrapop_show_${index - 1}", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.CALENDAR_EN.value, "ewdl_s_${index - 1}")

                val dialogPool = DialogPoolHolder.get("main")
                dialogPool.enqueue(
                    DialogPool.DialogEntry(
                        exchangeDialog,
                        "exchange",
                        fragmentManager,
                        3
                    )
                )
            }
        }
    }


    /**
     * Sets up the shared exchangeDialog as the double-reward offer: base coin, a title naming the
     * extra amount, and not cancelable. Tapping double sets video type 1 and reports the tap. The
     * double-reward callback dismisses the dialog and claims extraCoin for slot index through
     * addLuckyRewardCoin.
     */
    @SuppressLint("SetTextI18n")
    private fun showLuckyDoubleDialog(coin: Int, extraCoin: Int, index: Int) {
        activity?.supportFragmentManager?.let {
            if (exchangeDialog.isAdded)
                exchangeDialog.dismissAllowingStateLoss()

            exchangeDialog.setCoin(coin)
            exchangeDialog.setDialogType(1)
            exchangeDialog.isCancelable = false
            exchangeDialog.setTitleText("额外获得$extraCoin" + "金币")
            exchangeDialog.setOnDoubleClick {
                exchangeDialog.setVideoType(1)
                EventTracker.track(
                    "user_action", listOf("null",
                    "tc_luckyhours_pop_extra_click_${index - 1}", "null", "null")
                )
                BigDataReportV2.report(BigDataReportKey.CALENDAR_EN.value, "ew_c_${index - 1}")
            }
            exchangeDialog.setOnDoubleReward {
                if (exchangeDialog.isAdded)
                    exchangeDialog.dismissAllowingStateLoss()
                viewModel.addLuckyRewardCoin(extraCoin, index)
            }
            val fragmentManager = fragmentManager
            if (fragmentManager != null) {
                EventTracker.track(
                    "user_action", listOf("null",
                    "tc_luckyhours_pop_show_${index - 1}", "null", "null")
                )
                BigDataReportV2.report(BigDataReportKey.CALENDAR_EN.value, "dl_s_${index - 1}")

                val dialogPool = DialogPoolHolder.get("main")
                dialogPool.enqueue(
                    DialogPool.DialogEntry(
                        exchangeDialog,
                        "exchange",
                        fragmentManager,
                        1
                    )
                )
            }
        }
    }

    /**
     * Styles one slot against the current slot from calculateLuckyHourIndex. A slot that has
     * started or is current follows status; binding the current slot also stores it under
     * last_index, which the tick receiver compares against. luckyBottomBg gets the center TextView
     * from bindLuckHour and always gets the bottom background. Example at 09:30 the current slot
     * is 5: slot 3 follows status, slot 5 is stored, slot 7 is greyed.
     */
    @SuppressLint("SetTextI18n")
    private fun setLuckHourItem(index: Int, luckyBottomBg: TextView, textViewBottom: TextView, luckHourItem: View, status: Int) {
        val finalIndex = calculateLuckyHourIndex(1)
        luckyBottomBg.setBackgroundResource(R.drawable.ic_lucky_time_bottom)
        if (index <= finalIndex) {
            if (index == finalIndex) {
                Kue.instance.sharedPreferences.edit {
                    putInt(lastIndexKey, finalIndex)
                }
            }
            // Any status other than 0 or 1 leaves text, colors and click handler as they were. The
            // claimable branch reports a show each time it is bound, using the 0-based id index -
            // 1.
            when (status) {
                0 -> {
                    textViewBottom.setTextColor(resources.getColor(R.color.color_FFB45A))
                    textViewBottom.text = "已领取"
                    luckHourItem.setOnClickListener(null)
                    textViewBottom.setBackgroundResource(R.drawable.bg_button_border_corner9_ffb45a)
                }
                1 -> {
                    EventTracker.track(
                        "user_action", listOf("null", "tc_luckyhours_show_${index - 1}", "null", "null")
                    )
                    BigDataReportV2.report(BigDataReportKey.CALENDAR_EN.value, "jx_s_${index - 1}")

                    luckHourItem.setOnClickListener(hoursClickListener)
                    textViewBottom.text = "领取"
                    textViewBottom.setTextColor(resources.getColor(R.color.white))
                    textViewBottom.setBackgroundResource(R.drawable.bg_button_corner9_ffb45a)
                }
            }
        } else {
            // Slots that have not started yet get a grey button with no click handler, whatever
            // the status.
            textViewBottom.text = "领取"
            textViewBottom.setTextColor(resources.getColor(R.color.white))
            luckHourItem.setOnClickListener(null)
            textViewBottom.setBackgroundResource(R.drawable.bg_button_corner9_ccc)
        }
    }

    //获取星座 Drawable
    @DrawableRes
    private fun zodiacIconRes(zodiac: String): Int {
        // Maps each of the twelve constellation names to its icon; any other string, including the
        // empty one, gets the same icon as 水瓶座.
        return when (zodiac) {
            "白羊座" -> R.drawable.ic_baiyang
            "金牛座" -> R.drawable.ic_jinniu
            "双子座" -> R.drawable.ic_shuangzi
            "巨蟹座" -> R.drawable.ic_juxie
            "狮子座" -> R.drawable.ic_shizi
            "处女座" -> R.drawable.ic_chunv
            "天秤座" -> R.drawable.ic_tiancheng
            "天蝎座" -> R.drawable.ic_tianxie
            "射手座" -> R.drawable.ic_sheshou
            "摩羯座" -> R.drawable.ic_mojie
            "水瓶座" -> R.drawable.ic_shuiping
            "双鱼座" -> R.drawable.ic_shuangyu
            else -> R.drawable.ic_shuiping
        }

    }

    /**
     * ACTION_TIME_TICK arrives once a minute while registered. The receiver recomputes the current
     * slot. Only when that slot is higher than the stored last_index and at most 12 does it store
     * the slot and draw it claimable (status 1). Example: last_index 4 at 07:59 becomes slot 5 at
     * 08:00, so 5 is stored and drawn. With nothing stored, the default 12 blocks every update
     * until setLuckHourItem writes a lower value.
     */
    private val timeTickReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_TIME_TICK -> {
                    val lastFinalIndex = Kue.instance.sharedPreferences.getInt(lastIndexKey, 12)
                    Logger.tag("FinalIndex").d("lastFinalIndex=$lastFinalIndex")
                    val finalIndex = calculateLuckyHourIndex(2)
                    // The finalIndex <= 12 test also excludes 13, the value returned before
                    // currentCalendar exists.
                    if (lastFinalIndex < finalIndex && finalIndex <= 12) {
                        Kue.instance.sharedPreferences.edit {
                            putInt(lastIndexKey, finalIndex)
                        }
                        bindLuckHour(finalIndex, 1)
                    }
                }
            }
        }

    }

    /**
     * Returns the 1-based two-hour slot of the current time: milliseconds since midnight divided
     * by 7,200,000, plus one. Example 09:30: 34,200,000 / 7,200,000 = 4 after truncation, plus 1
     * gives 5. 00:00–01:59 gives 1 and 22:00–23:59 gives 12. from only labels the log line.
     */
    private fun calculateLuckyHourIndex(from: Int): Int {
        var finalIndex = 12
        // With no currentCalendar (before onFragmentFirstVisible) the result is 13, which no slot
        // view accepts. The block moves the shared currentCalendar to midnight of the current
        // date.
        currentCalendar?.let { currentCalendar ->
            currentCalendar.timeInMillis = System.currentTimeMillis()
            currentCalendar.set(Calendar.HOUR_OF_DAY, 0)
            currentCalendar.set(Calendar.MINUTE, 0)
            currentCalendar.set(Calendar.SECOND, 0)
            // Integer division truncates, so the slot changes on even hours.
            finalIndex = ((System.currentTimeMillis() - currentCalendar.timeInMillis) / (1000 * 60 * 60 * 2)).toInt()
        }
        Logger.tag("FinalIndex").d("finalIndex" + from + "= $finalIndex ")
        finalIndex++
        return finalIndex
    }

    /**
     * Looks up slot finalIndex's center text, bottom text and container by id and passes them to
     * setLuckHourItem with initStatus. Any number outside 1–12, such as the 13 returned before
     * setup, binds nothing. A new slot needs a branch here and a matching id in
     * hoursClickListener.
     */
    private fun bindLuckHour(finalIndex: Int, initStatus: Int) {
        when (finalIndex) {
            1 -> {
                val textViewCenter = requireView().findViewById<TextView>(R.id.tv_luck_hour1_center)
                val textViewBottom = requireView().findViewById<TextView>(R.id.tv_luck_hour1_bottom)
                val luckHourItem = requireView().findViewById<LinearLayout>(R.id.ll_luck_hour1)
                setLuckHourItem(finalIndex, textViewCenter, textViewBottom, luckHourItem, initStatus)
            }
            2 -> {
                val textViewCenter = requireView().findViewById<TextView>(R.id.tv_luck_hour2_center)
                val textViewBottom = requireView().findViewById<TextView>(R.id.tv_luck_hour2_bottom)
                val luckHourItem = requireView().findViewById<LinearLayout>(R.id.ll_luck_hour2)
                setLuckHourItem(finalIndex, textViewCenter, textViewBottom, luckHourItem, initStatus)
            }

            3 -> {
                val textViewCenter = requireView().findViewById<TextView>(R.id.tv_luck_hour3_center)
                val textViewBottom = requireView().findViewById<TextView>(R.id.tv_luck_hour3_bottom)
                val luckHourItem = requireView().findViewById<LinearLayout>(R.id.ll_luck_hour3)
                setLuckHourItem(finalIndex, textViewCenter, textViewBottom, luckHourItem, initStatus)
            }
            4 -> {
                val textViewCenter = requireView().findViewById<TextView>(R.id.tv_luck_hour4_center)
                val textViewBottom = requireView().findViewById<TextView>(R.id.tv_luck_hour4_bottom)
                val luckHourItem = requireView().findViewById<LinearLayout>(R.id.ll_luck_hour4)
                setLuckHourItem(finalIndex, textViewCenter, textViewBottom, luckHourItem, initStatus)
            }
            5 -> {
                val textViewCenter = requireView().findViewById<TextView>(R.id.tv_luck_hour5_center)
                val textViewBottom = requireView().findViewById<TextView>(R.id.tv_luck_hour5_bottom)
                val luckHourItem = requireView().findViewById<LinearLayout>(R.id.ll_luck_hour5)
                setLuckHourItem(finalIndex, textViewCenter, textViewBottom, luckHourItem, initStatus)
            }
            6 -> {
                val textViewCenter = requireView().findViewById<TextView>(R.id.tv_luck_hour6_center)
                val textViewBottom = requireView().findViewById<TextView>(R.id.tv_luck_hour6_bottom)
                val luckHourItem = requireView().findViewById<LinearLayout>(R.id.ll_luck_hour6)
                setLuckHourItem(finalIndex, textViewCenter, textViewBottom, luckHourItem, initStatus)
            }
            7 -> {
                val textViewCenter = requireView().findViewById<TextView>(R.id.tv_luck_hour7_center)
                val textViewBottom = requireView().findViewById<TextView>(R.id.tv_luck_hour7_bottom)
                val luckHourItem = requireView().findViewById<LinearLayout>(R.id.ll_luck_hour7)
                setLuckHourItem(finalIndex, textViewCenter, textViewBottom, luckHourItem, initStatus)
            }
            8 -> {
                val textViewCenter = requireView().findViewById<TextView>(R.id.tv_luck_hour8_center)
                val textViewBottom = requireView().findViewById<TextView>(R.id.tv_luck_hour8_bottom)
                val luckHourItem = requireView().findViewById<LinearLayout>(R.id.ll_luck_hour8)
                setLuckHourItem(finalIndex, textViewCenter, textViewBottom, luckHourItem, initStatus)
            }
            9 -> {
                val textViewCenter = requireView().findViewById<TextView>(R.id.tv_luck_hour9_center)
                val textViewBottom = requireView().findViewById<TextView>(R.id.tv_luck_hour9_bottom)
                val luckHourItem = requireView().findViewById<LinearLayout>(R.id.ll_luck_hour9)
                setLuckHourItem(finalIndex, textViewCenter, textViewBottom, luckHourItem, initStatus)
            }
            10 -> {
                val textViewCenter = requireView().findViewById<TextView>(R.id.tv_luck_hour10_center)
                val textViewBottom = requireView().findViewById<TextView>(R.id.tv_luck_hour10_bottom)
                val luckHourItem = requireView().findViewById<LinearLayout>(R.id.ll_luck_hour10)
                setLuckHourItem(finalIndex, textViewCenter, textViewBottom, luckHourItem, initStatus)
            }
            11 -> {
                val textViewCenter = requireView().findViewById<TextView>(R.id.tv_luck_hour11_center)
                val textViewBottom = requireView().findViewById<TextView>(R.id.tv_luck_hour11_bottom)
                val luckHourItem = requireView().findViewById<LinearLayout>(R.id.ll_luck_hour11)
                setLuckHourItem(finalIndex, textViewCenter, textViewBottom, luckHourItem, initStatus)
            }
            12 -> {
                val textViewCenter = requireView().findViewById<TextView>(R.id.tv_luck_hour12_center)
                val textViewBottom = requireView().findViewById<TextView>(R.id.tv_luck_hour12_bottom)
                val luckHourItem = requireView().findViewById<LinearLayout>(R.id.ll_luck_hour12)
                setLuckHourItem(finalIndex, textViewCenter, textViewBottom, luckHourItem, initStatus)
            }
            else -> {

            }
        }
    }

    /**
     * Fixed page name required by TabFragment.
     */
    override val pageName: String
        get() = "calendar_page"

    /**
     * setLuckHourItem attaches this only to claimable slots. The view id gives a 0-based index
     * (ll_luck_hour1 is 0) that also indexes the luckyHoursTimes list, so the list must be in slot
     * order with an entry per slot. Even indexes claim directly. Odd ones claim directly when
     * AdConfigManager.hasUnusualConfig() is true or no tc_qipao_video1 strategy exists, and
     * otherwise only after the rewarded video's reward callback.
     */
    val hoursClickListener: View.OnClickListener = View.OnClickListener { it ->
        val index: Int = when (it?.id) {
            R.id.ll_luck_hour1 -> 0
            R.id.ll_luck_hour2 -> 1
            R.id.ll_luck_hour3 -> 2
            R.id.ll_luck_hour4 -> 3
            R.id.ll_luck_hour5 -> 4
            R.id.ll_luck_hour6 -> 5
            R.id.ll_luck_hour7 -> 6
            R.id.ll_luck_hour8 -> 7
            R.id.ll_luck_hour9 -> 8
            R.id.ll_luck_hour10 -> 9
            R.id.ll_luck_hour11 -> 10
            R.id.ll_luck_hour12 -> 11
            else -> -1
        }
        // -1 means a view outside the twelve slots; nothing is reported or claimed.
        if (index != -1) {
            EventTracker.track(
                "user_action", listOf("null", "tc_luckyhours_click_${index}", "null", "null")
            )
            BigDataReportV2.report(BigDataReportKey.CALENDAR_EN.value, "lh_s_${index}")

            // The list is read at click time, and a null list passes null to addLuckyHoursCoin.
            // Example: tapping ll_luck_hour4 gives index 3, which is odd, so the video path claims
            // the bean at position 3.
            val luckCoinBeans = viewModel.luckyHoursTimes.value
            if ((index) % 2 == 0) {
                viewModel.addLuckyHoursCoin(luckCoinBeans?.get(index))
            } else {
                if (AdConfigManager.hasUnusualConfig()) {
                    viewModel.addLuckyHoursCoin(luckCoinBeans?.get(index))
                } else {
                    ToastUtils.show(
                        "正在加载视频"
                    )
                    if (AdConfigManager.hasAvailableStrategy("tc_qipao_video1")) {
                        // If requestAd returns null, nothing follows the toast. The observer uses
                        // the fragment as owner, and only a successful load shows the ad inside
                        // calendar_rootview.
                        val adLoadData = AdViewFactory.requestAd("tc_qipao_video1")

                        adLoadData?.observe(this, Observer {
                            if (it != null && it.isSuccess()) {

                                val adView = AdViewPool.instance.showFromAdWorkInfo(
                                    it,
                                    requireView().findViewById<ConstraintLayout>(R.id.calendar_rootview)
                                )
                                // The claim and the success reports happen only in the reward
                                // callback, not when the ad appears.
                                adView?.onReward {
                                    EventTracker.track(
                                        "user_action",
                                        listOf("null", "tc_luckyhours_video_success_${index}", "null", "null")
                                    )
                                    BigDataReportV2.report(BigDataReportKey.CALENDAR_EN.value, "vd_o_${index}")

                                    viewModel.addLuckyHoursCoin(luckCoinBeans?.get(index))
                                }
                            }
                        })
                    } else {
                        viewModel.addLuckyHoursCoin(luckCoinBeans?.get(index))
                    }
                }
            }

        }
    }


}
