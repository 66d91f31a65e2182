/*
 * Shows a full-screen dialog with year, month and day wheels. A solar and a lunar tab let the user
 * switch between Gregorian and Chinese lunar dates. initWheels fills the three wheels from the
 * preset date and wires listeners so that changing the year or month rebuilds the lists below it.
 * The two tab handlers call initWheels and share calendarType and leapInfo with the confirm
 * handler. Confirm reads the three shown items, converts them to the other calendar through
 * LunarCalendar, and passes both forms to the registered callback before the dialog closes.
 */
package component.calendar

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zm.libSettings.R
import component.calendar.wheelview.WheelView
import component.calendar.wheelview.adapter.ArrayWheelAdapter
import component.calendar.wheelview.listener.OnItemSelectedListener
import timber.log.Timber
import utils.DateUtils
import utils.CalendarHelper
import utils.LunarCalendar

/**
 * 日期选择弹窗，可切换公历、阴历
 */
class DateChooseDialog : DialogFragment() {

    /**
     * Log tag for every Timber call; show() has a parameter with the same name, so it reaches this
     * field through this@DateChooseDialog.
     */
    private val tag = "DateChooseDialog"

    // 0公历、1阴历
    private var calendarType = 0
    /**
     * Holds the lunar month name of the preset date, taken from element 0 of
     * LunarCalendar.getLunarInfo. It stays "0" until a lunar initWheels runs, and it is not reset
     * when switching back to solar.
     */
    private var leapInfo = "0"
    /**
     * Confirm passes the solar year, month and day as ints, then the year text and the lunar month
     * and day names as strings. On the solar tab the names come from converting the chosen date;
     * on the lunar tab they are the wheel texts. The handler checks isInitialized, so confirming
     * without a callback only dismisses.
     */
    private lateinit var confirmClickCallBack: (type: Int, Int, Int, Int, String, String, String) -> Unit // year:Int,month:Int,day:Int,year:String,month:String,day:String

    /**
     * Preset date split on '-' into year, month and day. It must be set before the view is
     * created, because onViewCreated builds the wheels from it. If it is empty or does not parse,
     * today's date is used.
     */
    var date: String = ""
    var entrance: Boolean = true

    companion object {
        fun create(): DateChooseDialog {
            return DateChooseDialog()
        }
    }

    /**
     * Rebuilds all three wheels for one calendar. The steps go year, then month, then day, because
     * the day list needs the month chosen above it. It always starts from date, not from what the
     * wheels show, so switching tabs resets the selection.
     */
    private fun initWheels(isSolar:Boolean) {
        //时间准备
        var fields = DateUtils.getCurrentDateFields()
        // A short or non-numeric date throws inside the try, for example an index error on
        // list[2]; fields then keeps the current date.
        if (date.isNotEmpty()) {
            val list=date.split("-")
            try {
                fields = DateUtils.getDateFields(
                    list[0].toInt(),
                    list[1].toInt(), list[2].toInt()
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        //阳历，就直接赋值，阴历要转换
        var lunarYear = fields[0]
        if(!isSolar){
            // Element 0 of the result is used as the lunar month name and element 1 as the lunar
            // day name.
            val lunarInfo = LunarCalendar.getLunarInfo(fields[0], fields[1], fields[2])
            leapInfo = lunarInfo[0].toString()
            // Before the lunar new year, a January or February date is in the last year's 冬月 or 腊月.
            if (fields[1] <= 2 && (leapInfo.endsWith("冬月") || leapInfo.endsWith("腊月"))) lunarYear -= 1
        }

        //年数据
        val start = 1900
        val end = 2100
        // The year wheel index is the year's offset from the first listed year, so 2024 selects
        // index 124 of the 1900–2100 list.
        val k = lunarYear-start
        val year = CalendarHelper.getYearList(start, end)
        val yearAdapter = ArrayWheelAdapter<String>(year)
        val yearWheel = requireView().findViewById<WheelView>(R.id.wheelview_year)
        yearWheel.setAdapter(yearAdapter)
        yearWheel.setLabel("")
        yearWheel.setCurrentItem(k)
        yearWheel.setGravity(Gravity.CENTER)
        // In lunar mode a new year only replaces the month list, which may contain a leap month
        // that year. In solar mode it rebuilds the day list from the new year and the shown month,
        // so February follows leap years.
        yearWheel.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                if(!isSolar){
                    val currentYear = yearAdapter.getItem(index)
                    val yearInt = if(currentYear==""){k}else{currentYear.toInt()}
                    val month = LunarCalendar.getLunarMonths(yearInt)
                    val adapter1 = ArrayWheelAdapter<String>(month)
                    val wheelView1 = requireView().findViewById<WheelView>(R.id.wheelview_month)
                    wheelView1.setAdapter(adapter1)
                }else{
                    val currentYear = yearAdapter.getItem(index)
                    val monthWheel = requireView().findViewById<WheelView>(R.id.wheelview_month)
                    // The adapter item is checked for String before toInt(); anything else falls
                    // back to the preset month.
                    val monthItem = monthWheel.adapter?.getItem(monthWheel.currentItem)
                    val yearInt = if(TextUtils.isEmpty(currentYear)){fields[0]}else{currentYear.toInt()}
                    val monthInt = if(monthItem is String && monthItem.isNotEmpty()){monthItem.toInt()}else{fields[1]}
                    val dayWheel = requireView().findViewById<WheelView>(R.id.wheelview_day)
                    dayWheel.setAdapter(ArrayWheelAdapter<String>(CalendarHelper.getDayList(yearInt, monthInt)))
                }
            }
        })

        //月数据
        var j = fields[1]-1
        var month = CalendarHelper.getMonthList(1, 12)
        if (!isSolar){//非阳历，要转换，阳历，直接列表开始，拿数据
            // The lunar month list for that year can include a leap month, so positions are looked
            // up by name rather than by number.
            val lunarMonths = LunarCalendar.getLunarMonths(lunarYear)
            // The wheel starts on the date's own lunar month (leapInfo, e.g. "闰四月"), not its solar number.
            j=lunarMonths.indexOf(leapInfo)
            // If the name is not in the list, indexOf gives -1; the wheel then falls back to the
            // first month.
            j=if (j<0){0 }else{j}
            month = lunarMonths
        }
        val monthAdapter = ArrayWheelAdapter<String>(month)
        val wheelView = requireView().findViewById<WheelView>(R.id.wheelview_month)
        wheelView.setAdapter(monthAdapter)
        wheelView.setLabel("")
        wheelView.setCurrentItem(j)
        wheelView.setGravity(Gravity.CENTER)
        // A new month rebuilds only the day wheel, reading the year from the year wheel's current
        // item. Lunar days are looked up by month name, so a leap month gets its own length.
        wheelView.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                if(isSolar){
                    var currentYear = yearAdapter.getItem(requireView().findViewById<WheelView>(R.id.wheelview_year).getCurrentItem())
                    var currentMonth = monthAdapter.getItem(index)
                    currentYear = if(TextUtils.isEmpty(currentYear)){fields[0].toString()}else{currentYear}
                    currentMonth = if(TextUtils.isEmpty(currentMonth)){fields[1].toString()}else{currentMonth}
                    val day = CalendarHelper.getDayList(currentYear.toInt(),currentMonth.toInt())

                    val adapter1 = ArrayWheelAdapter<String>(day)
                    val yearWheel1 = requireView().findViewById<WheelView>(R.id.wheelview_day)
                    yearWheel1.setAdapter(adapter1)
                }else if (!isSolar){
                    val currentYear = yearAdapter.getItem(requireView().findViewById<WheelView>(R.id.wheelview_year).getCurrentItem())
                    val currentMonth = (requireView().findViewById<WheelView>(R.id.wheelview_month).adapter?.getItem(index) as? String) ?: ""

                    val lunarYear =if(currentYear==""){1900}else{currentYear.toInt()}
                    // An empty month text falls back to the first lunar month name.
                    val lunarMonth = if (currentMonth==""){"正月"}else{currentMonth}
                    val day =
                        LunarCalendar.getLunarDays(lunarYear, lunarMonth)

                    val adapter1 = ArrayWheelAdapter<String>(day)
                    val yearWheel1 = requireView().findViewById<WheelView>(R.id.wheelview_day)
                    yearWheel1.setAdapter(adapter1)
                }

            }
        })

        //日数据
        var dayIndex = fields[2]-1
        // Solar day index is the day number minus one, so the 15th gives 14.
        var day = CalendarHelper.getDayList(fields[0],fields[1])
        if(!isSolar){
            // Lunar days come from the month name at index j, the same item the month wheel was
            // just set to.
            day = LunarCalendar.getLunarDays(lunarYear,monthAdapter.getItem(j))
            // The lunar day name is turned back into its number, so day 1 maps to index 0. A
            // negative result is clamped to 0.
            dayIndex=LunarCalendar.getLunarDayNumber(LunarCalendar.getLunarInfo(fields[0],fields[1],fields[2])[1])-1
            dayIndex=if (dayIndex<0){0}else{dayIndex}
        }
        val dayAdapter = ArrayWheelAdapter<String>(day)
        val dayWheelView = requireView().findViewById<WheelView>(R.id.wheelview_day)
        dayWheelView.setAdapter(dayAdapter)
        dayWheelView.setLabel("")
        dayWheelView.setCurrentItem(dayIndex)
        dayWheelView.setGravity(Gravity.CENTER)
    }

    override fun dismissAllowingStateLoss() {
        // Cancel, the backdrop tap and confirm all close through here, so the tab state goes back
        // to solar each time.
        calendarType = 0
        super.dismissAllowingStateLoss()
        Timber.tag(tag).d("dismissAllowingStateLoss")
    }

    override fun getTheme(): Int {
        return R.style.NoBackGroundDialog
    }

    fun setConfirmCallback(callback: (type: Int, Int, Int, Int, String, String, String) -> Unit) {
        this.confirmClickCallBack = callback
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.tag(tag).d("onActivityCreated")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.tag(tag).d("onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(tag).d("onCreate")
        // Applies the transparent dialog style from R.style.NoBackGroundDialog, the same style
        // getTheme returns.
        setStyle(STYLE_NORMAL, R.style.NoBackGroundDialog)

        // Makes the window full screen and immersive. onCreateView and onStart apply the same
        // layout and flags again.
        if (dialog != null) {
            //设置宽高为屏幕大小。(会覆盖所在窗体)
            dialog!!.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            val decorView: View = dialog!!.window!!.decorView
            // The flags are ORed in, so flags already on the decor view are kept while the status
            // and navigation bars are hidden.
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.tag(tag).d("onCreateView")

        if (dialog != null) {
            //设置宽高为屏幕大小。(会覆盖所在窗体)
            dialog!!.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            //隐藏导航栏
            val decorView: View = dialog!!.window!!.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
        }

        // Inflated with attachToRoot false; the DialogFragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_date_choose, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(tag).d("onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.tag(tag).d("onDestroyView")
    }

    override fun onDetach() {
        super.onDetach()
        Timber.tag(tag).d("onDetach")
    }

    override fun onPause() {
        super.onPause()
        Timber.tag(tag).d("onPause")
    }

    override fun onResume() {
        super.onResume()
        Timber.tag(tag).d("onResume")
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(tag).d("onStart")
        if (dialog != null) {
            //设置宽高为屏幕大小。(会覆盖所在窗体)
            dialog!!.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            //隐藏导航栏
            val decorView: View = dialog!!.window!!.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
        }
    }

    override fun onStop() {
        super.onStop()
        Timber.tag(tag).d("onStop")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The backdrop dismisses only if the dialog is cancelable when the view is created; a
        // later change to isCancelable does not add or remove this listener.
        if(isCancelable){
            requireView().findViewById<View>(R.id.view_alpha).setOnClickListener {
                dismissAllowingStateLoss()
            }
        }

        requireView().findViewById<TextView>(R.id.tv_choose_solar).setOnClickListener {
            // Tapping the active tab does nothing, so the current selection is not reset.
            if(calendarType==0){return@setOnClickListener}
            calendarType=0
            initWheels(true)
            // Swaps text colours and rounded backgrounds so the active tab shows white text on
            // red.
            requireView().findViewById<TextView>(R.id.tv_choose_solar).setTextColor(resources.getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.tv_choose_lunar).setTextColor(resources.getColor(R.color.colorPrimary))
            requireView().findViewById<TextView>(R.id.tv_choose_solar).setBackgroundResource(R.drawable.left_radius_red)
            requireView().findViewById<TextView>(R.id.tv_choose_lunar).setBackgroundResource(R.drawable.right_radius_white)
        }

        requireView().findViewById<TextView>(R.id.tv_choose_lunar).setOnClickListener {
            if(calendarType==1){return@setOnClickListener}
            calendarType=1
            initWheels(false)
            requireView().findViewById<TextView>(R.id.tv_choose_solar).setTextColor(resources.getColor(R.color.colorPrimary))
            requireView().findViewById<TextView>(R.id.tv_choose_lunar).setTextColor(resources.getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.tv_choose_solar).setBackgroundResource(R.drawable.left_radius_white)
            requireView().findViewById<TextView>(R.id.tv_choose_lunar).setBackgroundResource(R.drawable.right_radius_red)
        }

        requireView().findViewById<TextView>(R.id.tv_btn_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }

        // A missing or non-String item on any wheel becomes empty text, which skips the callback
        // while the dialog still closes.
        requireView().findViewById<TextView>(R.id.tv_btn_confirm).setOnClickListener {
            if (::confirmClickCallBack.isInitialized) {
                val yearWheel = requireView().findViewById<WheelView>(R.id.wheelview_year)
                val yearItem = yearWheel.adapter?.getItem(yearWheel.currentItem)
                val monthWheel = requireView().findViewById<WheelView>(R.id.wheelview_month)
                val monthItem = monthWheel.adapter?.getItem(monthWheel.currentItem)
                val dayWheel = requireView().findViewById<WheelView>(R.id.wheelview_day)
                val dayItem = dayWheel.adapter?.getItem(dayWheel.currentItem)
                val yearText = if (yearItem is String) yearItem.toString() else ""
                val monthText = if (monthItem is String) monthItem.toString() else ""
                val dayText = if (dayItem is String) dayItem.toString() else ""

                if(!TextUtils.isEmpty(yearText)&&!TextUtils.isEmpty(monthText)&&!TextUtils.isEmpty(dayText)){
                    when (calendarType) {
                        0 -> {
                            // The chosen Gregorian date is converted to lunar, and elements 0 and
                            // 1 give the month and day names for the callback.
                            val month = LunarCalendar.getLunarInfo(yearText.toInt(), monthText.toInt(), dayText.toInt())
                            Log.d("tv_btn_confirm","Tab0-->${yearText}.${monthText}.${dayText}|${yearText}.${month[0]}.${month[1]}")
                            confirmClickCallBack(calendarType, yearText.toInt(), monthText.toInt(), dayText.toInt(), yearText, month[0], month[1])
                        }
                        1 -> {
                            // The callback fires only when the conversion returns exactly three
                            // values, year, month and day; otherwise the dialog just closes.
                            val month: IntArray = LunarCalendar.lunarToSolar(yearText.toInt(), monthText, dayText)
                            if(month.size==3){
                                Log.d("tv_btn_confirm","Tab1-->${yearText}.${monthText}.${dayText}|${month[0]}.${month[1]}.${month[2]}")
                                confirmClickCallBack(calendarType,  month[0], month[1], month[2], yearText, monthText, dayText)
                            }
                        }
                    }
                }
            }
            // Runs whether or not the callback was invoked.
            dismissAllowingStateLoss()
        }

        // Each new view starts on the solar tab, matching the tab highlight the layout is expected
        // to show by default.
        calendarType = 0
        initWheels(true)

        Timber.tag(tag).d("onViewCreated")
    }

    /**
     * If the normal show throws IllegalStateException, which can happen after the host has saved
     * its state, the dialog is added with commitAllowingStateLoss instead. That state may then not
     * be restored.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            Timber.tag(this@DateChooseDialog.tag).e(e)
            manager.beginTransaction()
                .add(this, tag)
                .commitAllowingStateLoss()
        }
        Timber.tag(this@DateChooseDialog.tag).d("show")
    }

}
