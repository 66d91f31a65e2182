/*
 * Shows a full-screen date and time picker dialog with year, month, day, hour and minute wheels
 * that can work in either the solar or the lunar calendar. onViewCreated wires the tab, all-day
 * and button clicks, then calls initWheels. initWheels fills each wheel from initialDate, or from
 * the current date, and stores the chosen year, month and day in fields that the wheel listeners
 * read. Each switch between solar and lunar calls initWheels again, which rebuilds every adapter
 * and listener. On confirm, the wheel values become a DateChooseBean carrying solar and lunar
 * forms, and they go to the callback from setConfirmCallback together with one of four flag
 * strings.
 */
package component.calendar

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zm.libSettings.R
import component.calendar.wheelview.adapter.ArrayWheelAdapter
import component.calendar.wheelview.listener.OnItemSelectedListener
import data.DateChooseBean
import kotlinx.android.synthetic.main.dialog_date_choose_v2.*
import timber.log.Timber
import utils.CalendarHelper
import utils.DateUtils
import utils.LunarCalendar

class DateChooseDialogV2 : DialogFragment() {

    private val TAG = "DateChooseDialogV2"
    /**
     * Expected as "year-month-day" with numeric parts, for example "2024-03-05". If it is empty or
     * fails to parse, the wheels start at the current date instead.
     */
    var initialDate: String = ""
    var timeIndex: Int = 0 // 记录日期组件 的 是起始日期还是结束日期
    private var calendarType: Int = 0 // (0 公历 1 农历)

    /**
     * Year the wheels currently show. The year listener and the today-hint checks in every
     * listener compare it against the starting year.
     */
    private var year: Int = 0
    /**
     * Solar month and day are held as number strings, lunar ones as the strings LunarCalendar
     * returns. They are compared as text against todayMonth and todayDay.
     */
    private var selectedMonth: String = "0"
    private var selectedDay: String = "0"
    /**
     * Month and day of the starting date, taken from initialDate when it parses and from the
     * current date otherwise. The today hint therefore marks that starting date.
     */
    private var todayMonth: String = "0"
    private var todayDay: String = "0"
    
    /**
     * lateinit, so the confirm handler checks isInitialized before calling it. If no callback was
     * set, confirm only dismisses the dialog.
     */
    private lateinit var confirmClickCallBack: ((String, DateChooseBean) -> Unit)
    var entrance: Boolean = true

    companion object {
        private val FLAG_NONE = "00"
        private val FLAG_START = "10"
        private val FLAG_END = "01"
        private val FLAG_BOTH = "11"
        
        /**
         * Public read-only views of the private flag constants. The confirm handler passes one of
         * them, picked from timeIndex and calendarType, as the callback's first argument.
         */
        val flagBoth get() = FLAG_BOTH
        val flagStart get() = FLAG_START
        val flagEnd get() = FLAG_END
        val flagNone get() = FLAG_NONE

        fun newInstance() = DateChooseDialogV2()
    }

    /**
     * Returns the same style that onCreate passes to setStyle, so the dialog window uses it
     * whichever of the two the framework reads.
     */
    override fun getTheme(): Int = R.style.NoBackGroundDialog

    // 切换两个标签的选中样式
    private fun switchTabStyle(tab0: TextView, tab1: TextView, tab0Select: Boolean) {
        // tab0 is the left tab and tab1 the right one. The selected tab gets white text on a red
        // background, the other gets primary-colored text on a white background.
        if (tab0Select) {
            tab0.setTextColor(resources.getColor(R.color.white))
            tab1.setTextColor(resources.getColor(R.color.calendar_colorPrimary))
            tab0.setBackgroundResource(R.drawable.left_radius_red)
            tab1.setBackgroundResource(R.drawable.right_radius_white)
        } else {
            tab0.setTextColor(resources.getColor(R.color.calendar_colorPrimary))
            tab1.setTextColor(resources.getColor(R.color.white))
            tab0.setBackgroundResource(R.drawable.left_radius_white)
            tab1.setBackgroundResource(R.drawable.right_radius_red)
        }
    }

    /**
     * Must be called before the user confirms, because the confirm handler only delivers a result
     * once this field is set.
     */
    fun setConfirmCallback(callback: (String, DateChooseBean) -> Unit) {
        confirmClickCallBack = callback
    }

    /**
     * Called once from onViewCreated and again on every solar or lunar tab click. Each call resets
     * all five wheels to the starting date and the current time, so earlier wheel choices are
     * lost.
     */
    private fun initWheels(solar: Boolean) {
        var currentDateFields: IntArray = DateUtils.getCurrentDateFields()
        // split("-") on "2024-03-05" gives ["2024","03","05"], then 2024, 3 and 5. A missing part
        // or a non-numeric part throws, the exception is caught, and the current date fields are
        // kept.
        if (!TextUtils.isEmpty(initialDate)) {
            val split = initialDate.split("-")
            try {
                currentDateFields = DateUtils.getDateFields(split[0].toInt(), split[1].toInt(), split[2].toInt())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Field layout used below: [0] year, [1] month, [2] day; the time starts at now.
        year = currentDateFields[0]
        // In solar mode the month and day strings are the plain numbers. For example, month 3
        // becomes "3".
        if (solar) {
            todayMonth = currentDateFields[1].toString()
            todayDay = currentDateFields[2].toString()
            selectedMonth = todayMonth
            selectedDay = todayDay
        } else {
            // Converts the solar starting date into lunar form. Element 0 is used as the month
            // string and element 1 as the day string.
            val convertToLunar = LunarCalendar.getLunarInfo(currentDateFields[0], currentDateFields[1], currentDateFields[2])
            todayMonth = convertToLunar[0].toString()
            todayDay = convertToLunar[1].toString()
            selectedMonth = todayMonth
            selectedDay = todayDay
        }

        // year
        val yearIndex = currentDateFields[0] - 1900
        // yearIndex is the year's offset from 1900, the first bound given to getYearList. For
        // example, 2024 selects index 124.
        val yearData = CalendarHelper.getYearList(1900, 2100)
        val mYearWheelAdapter = ArrayWheelAdapter(yearData)

        wheelview_year.adapter = mYearWheelAdapter
        wheelview_year.label = ""
        wheelview_year.currentItem = yearIndex
        wheelview_year.gravity = Gravity.CENTER
        // Solar mode rebuilds the day wheel for the new year and the current selectedMonth, so
        // month lengths follow the chosen year. Lunar mode rebuilds the month wheel instead,
        // because the number of lunar months can change from year to year.
        wheelview_year.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                if(solar){
                    val year = mYearWheelAdapter.getItem(index) ?: ""
                    if (year != "") {
                        this@DateChooseDialogV2.year = year.toInt() // 当前选中年份
                    }
                    wheelview_day.adapter = ArrayWheelAdapter(CalendarHelper.getDayList(this@DateChooseDialogV2.year, selectedMonth.toInt()))
                }else{
                    // Used only when the adapter returns no item. In that case getLunarMonths
                    // receives the index value instead of a parsed year.
                    var lunarYear = yearIndex // 默认当前年份的下标值
                    val year = mYearWheelAdapter.getItem(index) ?: ""
                    if (year != "") {
                        lunarYear = year.toInt()
                        this@DateChooseDialogV2.year = lunarYear
                    }
                    val data = LunarCalendar.getLunarMonths(lunarYear)
                    val monthOfLunarWheelAdapter = ArrayWheelAdapter(data)
                    wheelview_month.adapter = monthOfLunarWheelAdapter
                }

                // 当滚动文本框后，检查是否为今日，是就显示今日提示
                if (year == currentDateFields[0] && todayMonth == selectedMonth && todayDay == selectedDay) {
                    tv_today_txt?.visibility = View.VISIBLE
                } else {
                    tv_today_txt?.visibility = View.INVISIBLE
                }
            }
        })

        // month
        var monthIndex = currentDateFields[1] - 1
        val monthOfYearWheelAdapter: ArrayWheelAdapter<String>
        var monthOfYearData: MutableList<String> = CalendarHelper.getMonthList(1, 12)
        // Lunar mode replaces the 1 to 12 list with the lunar month list for the starting year.
        // monthIndex is then looked up by matching the converted month string.
        if (!solar) {
            val tempMonthOfYearData = LunarCalendar.getLunarMonths(currentDateFields[0]) // 获取农历月份
            val i = tempMonthOfYearData.size - monthOfYearData.size // 农历月份数与12的差
            // The lunar list can hold 13 months, so i is the count of extra entries. The index is
            // the position of the converted lunar month in the list. A negative result is clamped
            // to 0.
            monthIndex = tempMonthOfYearData.indexOf(selectedMonth)
            if (monthIndex < 0) monthIndex = 0
            monthOfYearData = tempMonthOfYearData
        }
        monthOfYearWheelAdapter = ArrayWheelAdapter(monthOfYearData)

        wheelview_month.adapter = monthOfYearWheelAdapter
        wheelview_month.label = ""
        // Solar mode starts at month minus one, for example March (3) at index 2. Lunar mode
        // starts at the index found by indexOf above.
        wheelview_month.currentItem = monthIndex
        wheelview_month.gravity = Gravity.CENTER
        wheelview_month.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                if(solar){
                    // If the year or month item is empty, the starting date's values are used
                    // instead, so getDayList always receives numbers that parse.
                    var year = mYearWheelAdapter.getItem(wheelview_year.currentItem) ?: ""
                    var month = monthOfYearWheelAdapter.getItem(index) ?: ""
                    if (TextUtils.isEmpty(year)) year = currentDateFields[0].toString()
                    if (TextUtils.isEmpty(month)) month = currentDateFields[1].toString()
    
                    selectedMonth = month
                    val day = CalendarHelper.getDayList(year.toInt(), month.toInt())
                    val dayOfWeekWheelAdapter = ArrayWheelAdapter(day)
    
                    wheelview_day.adapter = dayOfWeekWheelAdapter
    
                }else{
                    // Lunar days depend on both the year and the month string. Empty items fall
                    // back to the fixed year 1900 and the fixed month string given here.
                    var year = mYearWheelAdapter.getItem(wheelview_year.currentItem) ?: ""
                    var month = wheelview_month.adapter?.getItem(index) as String? ?: ""
                    if (year == "") year = "1900"
                    if (month == "") month = "正月"
                    selectedMonth = month
                    val day = LunarCalendar.getLunarDays(year.toInt(), month)
                    val dayOfWeekWheelAdapter = ArrayWheelAdapter(day)
    
                    wheelview_day.adapter = dayOfWeekWheelAdapter
                }
                
                
                // Like the year listener, this compares the dialog field year, not the
                // branch-local string.
                if (year == currentDateFields[0] && todayMonth == selectedMonth && todayDay == selectedDay) {
                    tv_today_txt?.visibility = View.VISIBLE
                } else {
                    tv_today_txt?.visibility = View.INVISIBLE
                }
            }
        })

        // day
        var dayOfWeekIndex = currentDateFields[2] - 1
        // Solar mode starts at day minus one, for example the 5th at index 4.
        var dayOfWeekData = CalendarHelper.getDayList(currentDateFields[0], currentDateFields[1])
        if (!solar) {
            // The lunar day list comes from the month shown at monthIndex. The starting index is
            // the converted lunar day's number minus one, and a negative result is clamped to 0.
            dayOfWeekData = LunarCalendar.getLunarDays(currentDateFields[0], monthOfYearWheelAdapter.getItem(monthIndex) as String)
            val dayConvertToLunar = LunarCalendar.getLunarInfo(currentDateFields[0], currentDateFields[1], currentDateFields[2])
            dayOfWeekIndex = LunarCalendar.getLunarDayNumber(dayConvertToLunar[1]) - 1
            if (dayOfWeekIndex < 0) dayOfWeekIndex = 0

        }
        val dayOfWeekWheelAdapters = ArrayWheelAdapter(dayOfWeekData)

        wheelview_day.adapter = dayOfWeekWheelAdapters
        wheelview_day.label = ""
        wheelview_day.currentItem = dayOfWeekIndex
        wheelview_day.gravity = Gravity.CENTER
        wheelview_day.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // Stores the day entry as shown on the wheel. If the entry is empty, the starting
                // day's number is used instead.
                var day = wheelview_day.adapter?.getItem(index) as String? ?: ""
                if (TextUtils.isEmpty(day)) day = currentDateFields[2].toString()

                selectedDay = day

                if (year == currentDateFields[0] && todayMonth == selectedMonth && todayDay == selectedDay) {
                    tv_today_txt?.visibility = View.VISIBLE
                } else {
                    tv_today_txt?.visibility = View.INVISIBLE
                }
            }
        })

        // hour
        val hourIndex = DateUtils.getCurrentDateFields()[4] // 初始小时
        var arrayOfHour = CalendarHelper.getHourList()
        val mHourOfDayAdapter = ArrayWheelAdapter(arrayOfHour)

        wheelview_hour.adapter = mHourOfDayAdapter
        wheelview_hour.label = ""
        // The hour and minute wheels start at the current time in every call, whatever initialDate
        // holds. Index 4 of the date fields is used as the hour and index 5 as the minute.
        wheelview_hour.currentItem = hourIndex
        wheelview_hour.gravity = Gravity.CENTER
        wheelview_hour.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // Hour indices 0 to 11 show the morning label and 12 and above show the afternoon
                // label. For example, index 13 shows the afternoon label.
                if (index < 12) {
                    tv_am_or_pm.text = "上午"
                } else {
                    tv_am_or_pm.text = "下午"
                }
            }
        })

        // minute
        val minuteIndex = DateUtils.getCurrentDateFields()[5] // 初始分钟
        var arrayOfMinute = CalendarHelper.getMinuteList()
        val mMinuteOfDayAdapter = ArrayWheelAdapter(arrayOfMinute)

        wheelview_minute.adapter = mMinuteOfDayAdapter
        wheelview_minute.label = ""
        wheelview_minute.currentItem = minuteIndex
        wheelview_minute.gravity = Gravity.CENTER
    }

    /**
     * super.show commits a normal transaction, which throws IllegalStateException once the host's
     * state is saved. The fallback adds the fragment with commitAllowingStateLoss so the dialog
     * still appears.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            Timber.tag(TAG).e(e)
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        }
        Timber.tag(TAG).d("show")
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        Timber.tag(TAG).d("dismissAllowingStateLoss")
    }

    // ---------------------------------------- fragment 生命周期 ----------------------------------------------------

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.tag(TAG).d("onActivityCreated")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.tag(TAG).d("onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(TAG).d("onCreate")

        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.NoBackGroundDialog)
        dialog?.let {
            it.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.window?.decorView?.apply {
                systemUiVisibility = (systemUiVisibility
                        or 4
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_IMMERSIVE)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.tag(TAG).d("onCreateView")
        // The window flags are OR'd into the existing systemUiVisibility value, so any flags
        // already set stay set.
        dialog?.let {
            it.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.window?.decorView?.apply {
                systemUiVisibility = (systemUiVisibility
                        or 4
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_IMMERSIVE)
            }
        }
        // The synthetic view references used by initWheels and onViewCreated resolve against this
        // inflated layout, so they must not be touched before this returns.
        return inflater.inflate(R.layout.dialog_date_choose_v2, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(TAG).d("onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.tag(TAG).d("onDestroyView")
    }

    override fun onDetach() {
        super.onDetach()
        Timber.tag(TAG).d("onDetach")
    }

    override fun onPause() {
        super.onPause()
        Timber.tag(TAG).d("onPause")
    }

    override fun onResume() {
        super.onResume()
        Timber.tag(TAG).d("onResume")
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(TAG).d("onStart")
        // By onStart the dialog window exists, so the full-screen layout and the immersive flags
        // are applied to it here.
        dialog?.let {
            it.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.window?.decorView?.let { decorView ->
                decorView.systemUiVisibility = (decorView.systemUiVisibility
                        or 4
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_IMMERSIVE)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        Timber.tag(TAG).d("onStop")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping outside and pressing back do not dismiss the dialog. Only the cancel and confirm
        // buttons close it.
        isCancelable = false

        if (isCancelable) {
            view_alpha.setOnClickListener { dismissAllowingStateLoss() }
        }
        
        //region textView switch solar / lunar
        tv_time_start.setOnClickListener {
            // timeIndex selects which flag the confirm handler sends. The tab clicks only change
            // this value and the tab style.
            timeIndex = 0
            switchTabStyle(tv_time_start, tv_time_end, true)
        }
        tv_time_end.setOnClickListener {
            timeIndex = 1
            switchTabStyle(tv_time_start, tv_time_end, false)
        }
        // Switching calendars rebuilds every wheel from the starting date. calendarType decides
        // which conversion the confirm handler uses.
        tv_choose_solar.setOnClickListener {
            calendarType = 0
            initWheels(true)
            switchTabStyle(tv_choose_solar, tv_choose_lunar, true)
        }
        tv_choose_lunar.setOnClickListener {
            calendarType = 1
            initWheels(false)
            switchTabStyle(tv_choose_solar, tv_choose_lunar, false)
        }
        tv_choose_all_day.setOnClickListener {
            // isSelected is the only record of the all-day state. The confirm handler reads it to
            // choose between fixed and wheel-chosen time values.
            tv_choose_all_day.isSelected = !tv_choose_all_day.isSelected
            if (tv_choose_all_day.isSelected) {
                tv_am_or_pm.visibility = View.INVISIBLE
                wheelview_hour.visibility = View.GONE
                wheelview_minute.visibility = View.GONE
                tv_all_day_txt.visibility = View.VISIBLE
                tv_choose_all_day.setTextColor(resources.getColor(R.color.calendar_colorPrimary))
                tv_choose_all_day.setBackgroundResource(R.drawable.shape_stroke_rectangle_red)
            } else {
                tv_am_or_pm.visibility = View.VISIBLE
                wheelview_hour.visibility = View.VISIBLE
                wheelview_minute.visibility = View.VISIBLE
                tv_all_day_txt.visibility = View.GONE
                tv_choose_all_day.setTextColor(resources.getColor(R.color.gray_rank))
                tv_choose_all_day.setBackgroundResource(R.drawable.shape_stroke_rectangle_gray)
            }
        }
        //endregion

        // textView button cancel / confirm
        tv_btn_cancel.setOnClickListener { dismissAllowingStateLoss() }
        // The dialog is dismissed after every confirm, whether or not a callback was set or a case
        // matched.
        tv_btn_confirm.setOnClickListener {

            if(::confirmClickCallBack.isInitialized){
                // ----- region 逻辑处理好需要的参数变量 -----
                val item0 = wheelview_year.adapter?.getItem(wheelview_year.currentItem)
                val item1 = wheelview_month.adapter?.getItem(wheelview_month.currentItem)
                val item2 = wheelview_day.adapter?.getItem(wheelview_day.currentItem)
                val item3 = wheelview_hour.adapter?.getItem(wheelview_hour.currentItem)
                val item4 = wheelview_minute.adapter?.getItem(wheelview_minute.currentItem)
                val tvChooseAllDayIsSelected = tv_choose_all_day.isSelected

                val year = item0?.toString() ?: ""
                val month = item1?.toString() ?: ""
                val day = item2?.toString() ?: ""
                var hour = item3?.toString() ?: ""
                // In all-day mode the time is fixed at hour "10" and minute "00", no matter what
                // the hidden wheels show. Otherwise the wheel values are used.
                if(item3 != null && tvChooseAllDayIsSelected) hour = "10"
                var minute = ""
                if(item4 != null) minute = if(tvChooseAllDayIsSelected) "00" else item4.toString()
                // ----- endregion 逻辑处理好需要的参数变量 -----

                // ----- region 开始处理业务逻辑 -----
                if (::confirmClickCallBack.isInitialized) {
                    // The four combinations of timeIndex (0 or 1) and calendarType (0 or 1) each
                    // send a different flag. Solar picks are parsed as numbers and converted to
                    // lunar. Lunar picks keep the year, month and day strings and are converted to
                    // solar numbers.
                    when {
                        timeIndex == 0 && calendarType == 0 -> {
                            val array = LunarCalendar.getLunarInfo(year.toInt(), month.toInt(), day.toInt())
                            val bean = DateChooseBean(year.toInt(), month.toInt(), day.toInt(), year, array[0], array[1], hour.toInt(), minute.toInt(), tv_choose_all_day.isSelected)
                            confirmClickCallBack(flagNone, bean) // 公历起始时间
                        }
                        timeIndex == 1 && calendarType == 0 -> {
                            val array = LunarCalendar.getLunarInfo(year.toInt(), month.toInt(), day.toInt())
                            val bean = DateChooseBean(year.toInt(), month.toInt(), day.toInt(), year, array[0], array[1], hour.toInt(), minute.toInt(), tv_choose_all_day.isSelected)
                            confirmClickCallBack(flagStart, bean) // 公历结束时间
                        }
                        timeIndex == 0 && calendarType == 1 -> {
                            // The lunar month and day are passed as the wheel's strings, and the
                            // result's elements 0 to 2 are used as the solar year, month and day.
                            val array = LunarCalendar.lunarToSolar(year.toInt(), month, day)
                            val bean = DateChooseBean(array[0], array[1], array[2], year, month, day, hour.toInt(), minute.toInt(), tv_choose_all_day.isSelected)
                            confirmClickCallBack(flagEnd, bean) // 农历起始时间
                        }
                        timeIndex == 1 && calendarType == 1 -> {
                            val array = LunarCalendar.lunarToSolar(year.toInt(), month, day)
                            val bean = DateChooseBean(array[0], array[1], array[2], year, month, day, hour.toInt(), minute.toInt(), tv_choose_all_day.isSelected)
                            confirmClickCallBack(flagBoth, bean) // 农历结束时间
                        }
                        else -> {
                        }
                    }
                }
            }
            dismissAllowingStateLoss()
        }

            // ----------------------------------------- 以下代码处理：日期选择滚轮 ----------------------------------------------------

        initWheels(true)

        // 切换显示的初始时间
        when (timeIndex) {
            // performClick runs the tab's click listener, which re-sets timeIndex and applies the
            // tab style. Values other than 0 or 1 leave both tabs unstyled.
            0 -> tv_time_start.performClick()
            1 -> tv_time_end.performClick()
        }
        Timber.tag(TAG).d("onViewCreated")
    }
}
