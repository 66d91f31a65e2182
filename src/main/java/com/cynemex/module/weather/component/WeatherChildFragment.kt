/*
 * Shows one city's weather page inside a parent WeatherFragment. The page holds current
 * conditions, today and tomorrow cards, hourly and 15-day lists, a life-index grid, an activity
 * grid, news pages, floating coin bubbles, a panel red packet and two text ads. On the first
 * visible call it builds views, wires listeners and asks WeatherViewModel to load data for cityId.
 * Each LiveData observer then fills views and, for index 0, writes SharedPreferences caches that
 * loadCachedWeather reads back on a later start. Bubble and red-packet taps run a rewarded video,
 * call the view model, then post on LiveEventBus to hide the bubble and queue a dialog in the
 * shared "main" DialogPool. A daemon Timer asks for coins again every 11 minutes, and one
 * AnimatorSet floats the bubbles, pausing and resuming with page visibility.
 */
package com.cynemex.module.weather.component

import ad.AdViewFactory
import ad.AdViewPool
import ad.repository.AdConfigManager
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.view.isGone
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cynemex.module.weather.R
import com.cynemex.module.weather.WeatherFragment
import com.cynemex.module.weather.adapter.WeatherActAdapter
import com.cynemex.module.weather.adapter.WeatherAdapter
import com.cynemex.module.weather.adapter.WeatherAdviceAdapter
import com.cynemex.module.weather.data.AllDataEntity
import com.cynemex.module.weather.data.DayHourEntity
import com.cynemex.module.weather.data.DayWeatherEntity
import com.cynemex.module.weather.data.RainForecastEntity
import com.cynemex.module.weather.data.TwoDaysEntity
import com.cynemex.module.weather.data.VoiceInfoEntity
import com.cynemex.module.weather.data.WeatherAdviceData
import com.cynemex.module.weather.utils.WeatherResMapper
import com.cynemex.module.weather.view.NoScrollViewPager
import com.cynemex.module.weather.viewmodel.WeatherViewModel
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.router.Router
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolHolder
import com.zm.common.util.ToastUtils
import configs.AppEnvironment
import configs.Constants
import component.ExchangeDialog
import data.ActivityEntity
import data.CityListEntity
import helpers.EventTracker
import kotlinx.android.synthetic.main.fragment_weather_child.*
import kotlinx.android.synthetic.main.fragment_weather_child.view.*
import service.OnBottomNavigationSelected
import timber.log.Timber
import utils.ReportUtils
import utils.RingUtils
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * Reads the arguments name, city_id and index in onCreateView. Index 0 is treated as the located
 * city: only that page uses the device location for the rain link, caches weather into
 * SharedPreferences, restores that cache and follows refresh_location_city events.
 */
@Route(path = "/module_weather/child")
class WeatherChildFragment : BaseFragment() {

    /**
     * Page position from the arguments. Besides the index-0 rules, it is appended to panel
     * red-packet event names, e.g. dashboard_redbag1_click_0.
     */
    var index: Int = 0

    /**
     * One set shared by every floating view (coin0, coin1, coin3, float_coin0).
     * startFloatingAnimation adds animators to it, the coin and panel observers cancel and restart
     * it, and visibility changes pause or resume it.
     */
    private var animatorSet: AnimatorSet? = null

    /**
     * Replaced by refreshCity. Also used as the key into Constants.getCityWeatherMap() and passed
     * to the detail pages.
     */
    var cityName: String = ""

    private var actAdapter: WeatherActAdapter? = null

    private var adviceAdapter: WeatherAdviceAdapter? = null

    private var weatherAdapter: WeatherAdapter? = null

    private var airQualityText: SpannableStringBuilder? = null

    /**
     * Created on the first startRefreshTimer and reused after that. onDestroy cancels it only if
     * it was created, hence the isInitialized checks.
     */
    private lateinit var timer: Timer

    /**
     * The current coin polling task, kept so the next startRefreshTimer can cancel it before
     * scheduling a new one.
     */
    private var refreshTimerTask: TimerTask? = null

    /**
     * 数据请求
     */
    private var nowWeather: DayWeatherEntity? = null

    /**
     * Latest non-null realtime response; for index 0 it is serialized to location_WEATHER.
     */
    private var twoDaysEntity: TwoDaysEntity? = null

    /**
     * Latest 24-hour response; for index 0 its data is cached under weather_hour_24.
     */
    private var hourlyData: DayHourEntity? = null

    /**
     * Holds the fifteenDaysLiveData result. The today and tomorrow clicks pass its data to
     * Constants.setHourData before opening the seventy_two page, and they do nothing while it is
     * still null.
     */
    private var hourlyPreview: DayHourEntity? = null

    /**
     * Set by voiceInfoLiveData; a non-null value makes the character image visible.
     */
    var voiceInfo: VoiceInfoEntity? = null

    /**
     * Overwritten only when a response carries rain info, so the tips click can still use
     * coordinates from an earlier response.
     */
    private var rainInfo: RainForecastEntity? = null

    /**
     * Scoped to this fragment rather than its view; every observer in the file registers with this
     * fragment as owner.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(WeatherViewModel::class.java)
    }

    /**
     * Main-thread handler; the TimerTask posts to it because it reads views and calls the view
     * model.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * False only while the news pager is pinned under the toolbar (see the scroll listener).
     * setHeaderVisible also sets it from outside.
     */
    private var collapsed = true //是否在已收拢状态

    private val gson = Gson()

    /**
     * 是否第一次加载
     */
    private var isFirst = true

    /**
     * One dialog instance reused by showExchangeDialog and showDoubleDialog. Each call dismisses
     * it if attached, then reconfigures it before queueing.
     */
    private var exchangeDialog = ExchangeDialog.newInstance()

    /**
     * Passed to every load call in requestWeatherData and to the detail pages; refreshCity
     * replaces it.
     */
    private var cityId: String = ""

    /**
     * -1 means no news page has been shown yet, so showNewsPage has nothing to hide.
     */
    var currentPosition = -1

    /**
     * Gets one NewsFragment in onFragmentFirstVisible before initViews calls showNewsPage(0); it
     * stays empty in review mode.
     */
    private val newsFragments: MutableList<Fragment> = mutableListOf()

    /**
     * Installed on the shared dialog each time it is shown. Dismissing with
     * dismissAllowingStateLoss avoids the exception a plain dismiss throws after state is saved.
     */
    var exchangeDialogListener: ExchangeDialog.OnDismissListener = object : ExchangeDialog.OnDismissListener {
        override fun onDismiss() {
            exchangeDialog.dismissAllowingStateLoss()
        }
    }

    /**
     * Last vertical offset of scrollView, written by its scroll listener.
     */
    var scrollY: Int = 0

    private var ratio = 0.toFloat()

    /**
     * Latest value from onFragmentVisibleChange. The coin observer starts the animation only while
     * this is true.
     */
    private var visibleState = false

    /**
     * Inflated once and returned again on later onCreateView calls. The LiveEventBus observers
     * reach views through it.
     */
    private lateinit var rootView: View

    /**
     * Hit-test in screen coordinates using the measured size, with both edges inclusive. Example:
     * a view at (100, 200) measuring 50x40 accepts x 100..150 and y 200..240. A null view never
     * matches.
     */
    private fun isPointInView(v: View?, x: Int, y: Int): Boolean {
        if (v == null) {
            return false
        }
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        val right = left + v.measuredWidth
        val bottom = top + v.measuredHeight
        return y in top..bottom && x in left..right
    }

    /**
     * Wires click, touch, scroll and event-bus listeners. It must run after initViews, because the
     * life-grid item listener is attached through adviceAdapter, which initViews creates; with a
     * null adapter those taps would not be wired.
     */
    private fun setupListeners() {
        // A pull reloads everything and closes the header after 1000 ms whatever the response; the
        // advice observer also finishes the refresh.
        refresh_view.setOnRefreshListener {
            requestWeatherData()
            it.finishRefresh(1000)
        }

        // Shared by coin0 and coin1; the view's tag holds its position in randomCoinLiveData (0 or
        // 1). The coin value is read from the current list and sent to addCoin; nothing is sent
        // while the list is null.
        val coinClickListener: View.OnClickListener = View.OnClickListener {
            val position = it.tag.toString().toInt()
            viewModel.randomCoinLiveData.value?.get(position)?.let { coin ->
                viewModel.addCoin(position, coin.coin)
            }
            if (position == 0) {
                trackQipaoEvent("dd_qipaols_click")
            } else if (position == 1) {
                trackQipaoEvent("dd_qipaors_click")
            }
        }
        tv_weather_tips?.setOnClickListener {
            // Order matters: index 0 always uses the device location. Other pages use rainInfo's
            // longitude,latitude only when both are non-empty, otherwise a fixed pair. Example:
            // longitude 10.5 and latitude 20.25 give 10.5,20.25, which is appended to
            // rainForecastUrl().
            val geoString = when {
                index == 0 -> Constants.getLocationGeo()
                rainInfo == null -> "116.4020,39.9363"
                rainInfo?.longitude.isNullOrEmpty() -> "116.4020,39.9363"
                rainInfo?.latitude.isNullOrEmpty() -> "116.4020,39.9363"
                else -> "${rainInfo?.longitude},${rainInfo?.latitude}"
            }
            router.navigate("/module_task/page", mapOf(
                    "url" to AppEnvironment.rainForecastUrl() + geoString,
                    "show_toolbar" to true,
                    "title" to "降雨预报"
            ))
            EventTracker.track("user_action", listOf("null", "cctq_preview_click", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.WEATHER_EN.value, "tz_c")
        }
        coin0?.setOnClickListener(coinClickListener)
        coin1?.setOnClickListener(coinClickListener)
        // The bubble at position 3 needs a rewarded video. Nothing happens under an unusual ad
        // config, and without the tc_qipao_video1 strategy only the toast shows. On reward the
        // coin is read with a bounds check and falls back to 0 when the list is short or null.
        coin3?.setOnClickListener { clicked ->
            trackQipaoEvent("dd_qipaolx_click")
            val adConfigManager = AdConfigManager
            if (adConfigManager.hasUnusualConfig()) return@setOnClickListener
            ToastUtils.show("正在加载视频")
            if (adConfigManager.hasAvailableStrategy("tc_qipao_video1")) {
                AdViewFactory
                        .requestAd("tc_qipao_video1")?.observe(this, Observer {
                            if (it != null && it.isSuccess()) {
                                AdViewPool.instance.showFromAdWorkInfo(it, refresh_view)?.onReward {
                                    val position = clicked.tag.toString().toInt()
                                    val list = viewModel.randomCoinLiveData.value
                                    val size = list?.size ?: 0
                                    val coin = if (position < size && list != null) {
                                        list[position]?.coin ?: 0
                                    } else 0
                                    viewModel.addCoin(position, coin)
                                }
                            }
                        })
            }

        }
        // Shared by leftView, temperature_num, weather_details and weather_type_tips; only
        // leftView and temperature_num match a tracking branch. Every one of them opens the
        // seventy_two page at index 1, but only once the 15-day data (hourlyPreview) has arrived.
        val updateTimeClicker = View.OnClickListener {
            when (it.id) {
                R.id.temperature_num, R.id.temperature_view -> {
                    EventTracker.track("user_action", listOf("null", "cctq_dashboard_wendu_click", "null", "null"))
                    BigDataReportV2.report(BigDataReportKey.WEATHER_EN.value, "wd_c")
                }
                R.id.leftView -> {
                    EventTracker.track("user_action", listOf("null", "tq_today_click", "null", "null"))
                    BigDataReportV2.report(BigDataReportKey.WEATHER_EN.value, "jt_c")
                }
            }
            hourlyPreview?.let {
                Constants.setHourData(it.data)
                Router.navigate(
                    "/module_weather/seventy_two",
                    mapOf(
                        "index" to 1,
                        "city_id" to cityId,
                        "city_name" to cityName
                    )
                )
                //插屏广告
                if (!Constants.isReviewMode()) {
                    // Navigation has already happened by now, so an unusual config skips only the
                    // interstitial. The ad show time is recorded before the strategy check, so it
                    // updates even when no tc_jm_chaping1 ad is requested.
                    val adConfigManager = AdConfigManager
                    if (adConfigManager.hasUnusualConfig()) return@OnClickListener
                    Router.updateAdShowTime(System.currentTimeMillis())
                    if (adConfigManager.hasAvailableStrategy("tc_jm_chaping1")) {
                        AdViewFactory
                                .requestAd("tc_jm_chaping1")?.observe(this, Observer {
                                    if (it != null && it.isSuccess()) {
                                        AdViewPool.instance.showFromAdWorkInfo(it, refresh_view)
                                    }
                                })
                    }
                }
            }
        }
        // Same flow as updateTimeClicker, except it always tracks the tomorrow event and opens the
        // seventy_two page at index 2.
        val tomorrowClicker = View.OnClickListener {
            EventTracker.track("user_action", listOf("null", "tq_tomorrow_click", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.WEATHER_EN.value, "mt_c")
            hourlyPreview?.let {
                Constants.setHourData(it.data)
                Router.navigate(
                    "/module_weather/seventy_two",
                    mapOf(
                        "index" to 2,
                        "city_id" to cityId,
                        "city_name" to cityName
                    )
                )
                //插屏广告
                if (!Constants.isReviewMode()) {
                    val adConfigManager = AdConfigManager
                    if (adConfigManager.hasUnusualConfig()) return@OnClickListener
                    Router.updateAdShowTime(System.currentTimeMillis())
                    if (adConfigManager.hasAvailableStrategy("tc_jm_chaping1")) {
                        AdViewFactory
                                .requestAd("tc_jm_chaping1")?.observe(this, Observer {
                                    if (it != null && it.isSuccess()) {
                                        AdViewPool.instance.showFromAdWorkInfo(it, refresh_view)
                                    }
                                })
                    }
                }
            }
        }

        // Opens the air quality page only after realtime data has set nowWeather, passing its
        // air_quality and air_level.
        air_quality.setOnClickListener {
            nowWeather?.let {

                Router.navigate(
                    "/module_weather/air_quality",
                    mapOf(
                        "city_name" to cityName,
                        "city_id" to cityId,
                        "air_quality" to it.air_quality,
                        "air_level" to it.air_level
                    )
                )
                EventTracker.track("user_action", listOf("null", "cctq_dashoard_zhiliang_click", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.WEATHER_EN.value, "zl_s")
            }
        }
        leftView.setOnClickListener(updateTimeClicker)
        temperature_num.setOnClickListener(updateTimeClicker)
        weather_details.setOnClickListener(updateTimeClicker)
        weather_type_tips.setOnClickListener(updateTimeClicker)

        rightView.setOnClickListener(tomorrowClicker)
        // Disabled in review mode. The item type picks the action. Type 1 opens the life page with
        // today's weather texts. Type 2 plays a rewarded video for life coins. Type 3 switches the
        // main bottom tab to the calendar. Type 4 opens the item's detail URL in the web page.
        adviceAdapter?.setOnItemClickListener(OnItemClickListener { _, _, position ->
            if (Constants.isReviewMode()) return@OnItemClickListener
            val data = adviceAdapter?.data
            val item = if (adviceAdapter != null && data != null) data[position] else null
            when (item?.type) {
                "1" -> {
                    router.navigate(
                        "/module_weather/life", mapOf(
                            "data" to item,
                            "weather" to tv_today_weather.text,
                            "weather_temp" to tv_today_temperature.text
                        )
                    )

                    // The first name fragment that matches decides the tracking event. Names that
                    // match none still navigate but send no event.
                    when {
                        item.name?.contains("防晒") == true -> {
                            EventTracker.track("user_action", listOf("null", "tc_life_fangshai_click", "null", "null"))
                            BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value, "fs_c")
                        }
                        item.name?.contains("减肥") == true -> {
                            EventTracker.track("user_action", listOf("null", "tc_life_jianfei_click", "null", "null"))
                            BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value, "jf_c")
                        }
                        item.name?.contains("感冒") == true -> {
                            EventTracker.track("user_action", listOf("null", "tc_life_ganmao_click", "null", "null"))
                            BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value, "gm_c")
                        }
                        item.name?.contains("洗车") == true -> {
                            EventTracker.track("user_action", listOf("null", "tc_life_xiche_click", "null", "null"))
                            BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value, "xc_c")
                        }
                        item.name?.contains("污染") == true -> {
                            EventTracker.track("user_action", listOf("null", "tc_life_wuran_click", "null", "null"))
                            BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value, "wr_c")
                        }
                        item.name?.contains("血糖") == true -> {
                            EventTracker.track("user_action", listOf("null", "tc_life_xuetang_click", "null", "null"))
                            BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value, "xt_c")
                        }
                        item.name?.contains("穿衣") == true -> {
                            EventTracker.track("user_action", listOf("null", "tc_life_chuanyi_click", "null", "null"))
                            BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value, "cy_c")
                        }
                    }
                }
                "2" -> {
                    EventTracker.track("user_action", listOf("null", "tc_life_video1_click", "null", "null"))
                    BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value, "zq_c")
                    showLifeVideoAd()
                }
                "3" -> {
                    // If the /main/service lookup is missing or of another type, the cast throws;
                    // the exception is caught and printed, and the tab stays as it is.
                    try {
                        EventTracker.track("user_action", listOf("null", "tc_life_rili_click", "null", "null"))
                        BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value, "rl_c")
                        (Router.getService("/main/service") as OnBottomNavigationSelected).selectTabByPath("/module_calendar/index")
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
                "4" -> {
                    EventTracker.track("user_action", listOf("null", "tc_life_yiqing_click", "null", "null"))
                    BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value, "yq_c")
                    router.navigate(
                        "/module_task/page", mapOf(
                            "url" to item.detail,
                            "title" to "疫情新闻",
                            "show_toolbar" to true
                        )
                    )
                }

            }
        })

        val intClass = Int::class.java
        // Posted by the addCoinLiveData observer with the claimed position. Positions 0, 1 and 3
        // hide their bubble; other values are ignored.
        LiveEventBus.get("qipao_coin", intClass).observe(this, Observer<Int> { t ->
            when (t) {
                0 -> rootView.coin0?.visibility = View.GONE
                1 -> rootView.coin1?.visibility = View.GONE
                3 -> rootView.coin3?.visibility = View.GONE
            }
        })

        // On ACTION_UP the listener compares the raw screen point with the character image's
        // screen rectangle and clicks the image when inside. Returning true reports every event as
        // handled by this listener.
        scrollView_child.setOnTouchListener { _, event ->

            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    val pointInView = isPointInView(text_character_img, event.rawX.toInt(), event.rawY.toInt())
                    if (pointInView) {
                        text_character_img.performClick()
                    }
                }
            }
            true
        }
        // Does nothing in review mode, and shows a toast while the secretary info is not loaded.
        text_character_img.setOnClickListener {
            EventTracker.track("user_action", listOf("null", "cartoon_click", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.SECRETARY_EN.value, "ms_c")
            if (!Constants.isReviewMode()) {
                try {
                    if (Constants.getSecretaryInfo() == null) {
                        toast("加载中，请稍后")
                        return@setOnClickListener
                    }
                    if (fragmentManager != null) {
                        // Reuses the parent WeatherFragment's secretaryDialog: it is dismissed if
                        // attached, then queued in the main DialogPool with the value 4 (exchange
                        // dialogs use 3, the double dialog 1). If the parent is of another type
                        // the cast throws, and the catch absorbs it.
                        val fragment = (parentFragment as WeatherFragment)
                        val dialog = fragment.secretaryDialog
                        if (dialog != null) {
                            if (dialog.isAdded)
                                dialog.dismissAllowingStateLoss()
                            fragmentManager?.let {
                                DialogPoolHolder.get("main")
                                        .enqueue(DialogPool.DialogEntry(dialog, "secretaryDialog", it, 4))
                            }
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

        }

        // Posted by the addPanelCoinLiveData observer; only position 0 has a view here to hide.
        LiveEventBus.get("panel_red", intClass).observe(this, Observer<Int> { t ->
            when (t) {
                0 -> rootView.float_coin0?.visibility = View.GONE
            }
        })
        // Empty URLs are ignored, so the current image stays. Load errors fall back to
        // icon_character1, and so does a fragment with no context.
        LiveEventBus.get("character_url", String::class.java).observe(this, Observer { url ->
            if (url.isNotEmpty()) {
                context?.let {
                    Glide.with(it)
                            .applyDefaultRequestOptions(RequestOptions().error(R.drawable.icon_character1))
                            .load(url)
                            .into(rootView.text_character_img)
                } ?: rootView.text_character_img.setImageResource(R.drawable.icon_character1)
            }
        })
        // Pins the news list. The header counts as scrolled away when news_pager's top on screen
        // equals the toolbar height: dp_68 in pixels, or the parent toolbar's height when there is
        // no context.
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            this.scrollY = scrollY
            val location = IntArray(2)
            news_pager?.getLocationOnScreen(location)
            val toolbarHeight = context?.resources?.getDimensionPixelSize(R.dimen.dp_68)
                    ?: (parentFragment as WeatherFragment).requireView().findViewById<Toolbar>(R.id.toolbar).height
            // Exact pixel equality is required. When pinned, the parent shows the compact title
            // with city, weather and temperature (0 while nowWeather is null). The parent's
            // ViewPager swiping and this scroll view's scrolling are both turned off, so the news
            // list takes over.
            if (location[1] == toolbarHeight) {
                collapsed = false
                val fragment = parentFragment as WeatherFragment
                fragment.updateTitleBar(true,
                    cityName, nowWeather?.weather ?: "", "${nowWeather?.temperature ?: 0}°C")
                fragment.requireView().findViewById<NoScrollViewPager>(R.id.viewPager).setNoScroll(true)
                scrollView.setScrollingEnabled(false)
            } else {
                // Any other position restores the pager and scrolling once, on the first event
                // after pinning. The toolbar alpha is then updated from scrollY on every such
                // event.
                if (!collapsed) {
                    collapsed = true
                    val fragment = parentFragment as WeatherFragment
                    fragment.updateTitleBar(false)
                    fragment.requireView().findViewById<NoScrollViewPager>(R.id.viewPager).setNoScroll(false)
                    scrollView.setScrollingEnabled(true)
                }
                (parentFragment as WeatherFragment).updateToolbarAlpha(scrollY)
            }
        })

        // Only the located-city page follows location changes. refreshCity fires the pull-refresh
        // listener, which reloads with the new id.
        LiveEventBus.get("refresh_location_city", CityListEntity::class.java).observe(this, Observer {
            if (index == 0) {
                //当前城市的天气更新
                refreshCity(it.city_name, it.city_id)
            }
        })
    }

    /**
     * Builds the lists, restores cached weather for index 0, shows the first news page and
     * registers every view-model observer. It relies on newsFragments being filled first, since
     * showNewsPage(0) reads position 0.
     */
    private fun initViews() {
        recycleView.apply {
            this.layoutManager = LinearLayoutManager(this.context)
            if (weatherAdapter == null) {
                weatherAdapter = WeatherAdapter(cityId, cityName)
            }
            this.adapter = weatherAdapter
            // Two fixed slots, so placeholders render before any response arrives. The observers
            // below replace slot 0 with 24-hour data and slot 1 with 15-day data.
            weatherAdapter?.setNewData(mutableListOf(AllDataEntity(0), AllDataEntity(1)))
            this.setItemViewCacheSize(20)

        }

        life_recyclerView.apply {
            this.layoutManager = GridLayoutManager(this.context, 4)
            if (adviceAdapter == null) {
                adviceAdapter = WeatherAdviceAdapter()
            }
            this.adapter = adviceAdapter

        }

        // The last character image URL is kept in preferences so the image survives restarts; the
        // character_url event updates it while the page is live.
        val preferences = Kue.instance.sharedPreferences
        val characterUrl = preferences.getString("character_url", "") ?: ""
        if (characterUrl.isEmpty()) {
            text_character_img.setImageResource(R.drawable.icon_character1)
        } else {
            context?.let {
                Glide.with(it)
                        .applyDefaultRequestOptions(RequestOptions().error(R.drawable.icon_character1))
                        .load(characterUrl)
                        .into(text_character_img)
            } ?: text_character_img.setImageResource(R.drawable.icon_character1)
        }

        setupActList()
        // Only index 0 writes location_WEATHER, so only that page reads the cache back.
        if (index == 0) {
            loadCachedWeather()
        }
        if (!Constants.isReviewMode()) {
            // The second argument is the toolbar offset in pixels, with 204 when there is no
            // context.
            scrollView.adjustHeadHeight(news_pager,
                context?.resources?.getDimensionPixelSize(R.dimen.dp_68) ?: 204)
            showNewsPage(0)
        }

        /**
         * 实时天气
         */
        viewModel.twoDaysLiveData.observe(this, Observer {
            // A null response only shows a toast and leaves the screen as it was.
            if (it == null) {
                ToastUtils.show("请求数据有误，请稍后重试")
                return@Observer
            }
            twoDaysEntity = it
            // The cache and the air values are stored before now, today and nextday are checked,
            // so a response missing one of them is still cached.
            if (index == 0) {
                Kue.instance.sharedPreferences.edit {
                    putString("location_WEATHER", gson.toJson(twoDaysEntity))
                }
                Constants.setAirQuality(twoDaysEntity?.now?.air_quality ?: 0)
                Constants.setAirLevel(twoDaysEntity?.now?.air_level ?: "")
            }
            // Each of now, today and nextday is required. A missing one hides the rain tip, shows
            // a toast and skips every view update below.
            val now = it.now ?: run {
                tv_weather_tips.visibility = View.GONE
                ToastUtils.show("请求数据有误，请稍后重试")
                return@Observer
            }

            val today = it.today ?: run {
                tv_weather_tips.visibility = View.GONE
                ToastUtils.show("请求数据有误，请稍后重试")
                return@Observer
            }
            val nextDay = it.nextday ?: run {
                tv_weather_tips.visibility = View.GONE
                ToastUtils.show("请求数据有误，请稍后重试")
                return@Observer
            }
            nowWeather = now

                // Without rain info the tip is hidden, but rainInfo keeps its earlier value.
                val rain = nowWeather?.rainInfo
                if (rain == null) {
                    tv_weather_tips.visibility = View.GONE
                } else {
                    rainInfo = rain
                    tv_weather_tips.visibility = View.VISIBLE
                    tv_weather_tips.isSelected = true
                    tv_weather_tips.text = rain.msg
                }

                temperature_num.text = "${now.temperature}°"
                // Tomorrow's weather and air text, saved under widget_weather_tips for index 0
                // only.
                val characterTips = "明日天气" + nextDay.weather + ", 空气质量" + nextDay.air_level

                if (index == 0) {
                    Kue.instance.sharedPreferences.edit {
                        putString("widget_weather_tips", characterTips)
                    }
                }
                weather_details.text = now.weather
                if (index == 0) {
                    // The background event fires only while this city has no stored weather. The
                    // check must run before the next statement writes the map, otherwise it would
                    // never fire.
                    if (Constants.getCityWeatherMap()[cityName].isNullOrEmpty()) {
                        LiveEventBus.get("update_first_lottie_bg", String::class.java)
                                .post(now.weather)
                    }
                }
                Constants.getCityWeatherMap()[cityName] = now.weather
                weather_details.setCompoundDrawablesWithIntrinsicBounds(
                    WeatherResMapper.getWeatherIconLegacy(now.weather),
                    0, 0, 0
                )
                // In 空气#level, characters 0-1 (the label) get the translucent colour, and the # at
                // index 2 is drawn as the air-quality icon. So 空气#良 shows as the label, then the
                // icon, then 良. Without a context the plain text with # is shown.
                val string = "空气#${now.air_level}"
                val spanString = SpannableStringBuilder(string)
                context?.also {
                    spanString.setSpan(ForegroundColorSpan(it.resources.getColor(R.color.transparent_80)), 0, 2,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    spanString.setSpan(ImageSpan(it, R.drawable.ic_air_quality), 2, 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                airQualityText = spanString
                air_quality.text = airQualityText
                tv_wind?.text = today.wind
                // Keeps the text up to and including the first 级. For example, 3-4级转2级 becomes
                // 3-4级. A value without 级 is shown unchanged.
                tv_wind_level?.text = today.wind_speed
                        .takeIf { s ->
                            s.contains("级")
                        }?.run {
                    substring(0, indexOf("级") + 1)
                } ?: today.wind_speed
                tv_humidity_level?.text = today.humidity
                tv_sun_level?.text = today.fs
                tv_today_date?.text = today.day
                tv_today_weather.text = today.weather
                tv_today_temperature.text = "${today.max_temperature}/${today.min_temperature}℃"
                tv_today_quality.text = WeatherResMapper.normalizeAqi(today.air_level)
                tv_tomorrow_date.text = nextDay.day
                tv_tomorrow_weather.text = nextDay.weather
                tv_tomorrow_temperature.text = "${nextDay.max_temperature}/${nextDay.min_temperature}℃"
                tv_tomorrow_quality.text = WeatherResMapper.normalizeAqi(nextDay.air_level)


        })

        /**
         * 24小时实时天气
         */
        viewModel.twentyFourHourLiveData.observe(this, Observer {
            // For index 0 the hourly list is also cached as JSON under weather_hour_24.
            hourlyData = it
            if (index == 0) {
                Kue.instance.sharedPreferences.edit {
                    putString("weather_hour_24", gson.toJson(hourlyData?.data ?: ""))
                }
            }

            weatherAdapter?.setData(0, AllDataEntity(0, it))
        })

        // 15-day data fills slot 1 and becomes hourlyPreview, which the today and tomorrow clicks
        // need before they navigate.
        viewModel.fifteenDaysLiveData.observe(this, Observer {
            hourlyPreview = it
            weatherAdapter?.setData(1, AllDataEntity(1, it))
        })

        /**
         * 天气生活指数
         */
        viewModel.adviceLiveData.observe(this, Observer {
            // Replacing the grid data also ends the pull-refresh animation after 1000 ms.
            adviceAdapter?.setNewData(it as MutableList<WeatherAdviceData>?)
            refresh_view.finishRefresh(1000)
        })

        /**
         * 小秘书
         */
        viewModel.voiceInfoLiveData.observe(this, Observer {
            voiceInfo = it
            if (voiceInfo != null) {
                EventTracker.track("user_action", listOf("null", "cartoon_show", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.SECRETARY_EN.value, "ms_s")
                text_character_img.visibility = View.VISIBLE
            }
        })

        // Cancels the shared animation first, then lays out bubbles from list slots 0, 1 and 3;
        // slot 2 has no view here. The size checks guard slots 1 and 3 against short lists.
        viewModel.randomCoinLiveData.observe(this, Observer { list ->
            animatorSet?.cancel()
            var isFloat = false
            if (!list.isNullOrEmpty()) {
                // A random coin shows ?. A claimed one (is_get 1) is INVISIBLE and gets no
                // animator. Example: is_get values 1,0,0,0 hide coin0 and make coin1 and coin3
                // float.
                coin0?.text = if (list[0].is_random == 1) "?" else list[0].coin.toString()
                coin0?.visibility = if (list[0].is_get == 1) View.INVISIBLE else View.VISIBLE
                if (list[0].is_get != 1) {
                    startFloatingAnimation(coin0)
                    trackQipaoEvent("dd_qipaols_show")
                    isFloat = true
                }
                if (list.size >= 2) {
                    coin1?.text = if (list[1].is_random == 1) "?" else list[1].coin.toString()
                    coin1?.visibility = if (list[1].is_get == 1) View.INVISIBLE else View.VISIBLE
                    if (list[1].is_get != 1) {
                        startFloatingAnimation(coin1)
                        trackQipaoEvent("dd_qipaors_show")
                        isFloat = true
                    }

                }
                if (list.size >= 4) {
                    coin3?.text = if (list[3].is_random == 1) "?" else list[3].coin.toString()
                    coin3?.visibility = if (list[3].is_get == 1) View.INVISIBLE else View.VISIBLE
                    if (list[3].is_get != 1) {
                        startFloatingAnimation(coin3)
                        trackQipaoEvent("dd_qipaolx_show")
                        isFloat = true
                    }
                }
            }

            // The set restarts only if at least one bubble floats and the page is visible.
            // Otherwise it is started later by onFragmentVisibleChange.
            if (isFloat) {
                if (visibleState) {
                    animatorSet?.start()
                }
                trackQipaoEvent("dd_qipao_show")
            }
        })

        // A result that is already doubled (isDouble 1) or comes from the video bubble (position
        // 3) goes straight to the exchange dialog. Any other result plays a sound and offers the
        // double dialog, whose reward calls addCoin again with 1 as its third argument.
        viewModel.addCoinLiveData.observe(this, Observer {
            if (it.isDouble == 1 || it.position == 3) {
                showExchangeDialog(it.coin, chipNum = it.chip)
                when (it.position) {
                    0 -> trackQipaoEvent("dd_qipaols_doublepop_show")
                    1 -> trackQipaoEvent("dd_qipaors_doublepop_show")
                    3 -> trackQipaoEvent("dd_qipaolx_pop_show")
                }
            } else {
                RingUtils.startRing()
                showDoubleDialog(it.position, it.coin, it.chip)
                when (it.position) {
                    0 -> trackQipaoEvent("dd_qipaols_pop_show")
                    1 -> trackQipaoEvent("dd_qipaors_pop_show")
                }
            }

            // Both paths end here: the qipao_coin observer hides the claimed bubble.
            LiveEventBus.get("qipao_coin", Int::class.java).post(it.position)

        })

        // Refills the activity grid only outside review mode, on a true event, and when Constants
        // already holds a list.
        LiveEventBus.get("act_list_data", Boolean::class.java).observe(this, Observer {
            if (Constants.isReviewMode()) return@Observer
            if (!it) return@Observer
            if (Constants.getActivityList() == null) {
                return@Observer
            }
            actAdapter?.setNewData(Constants.getActivityList() as MutableList<ActivityEntity>?)
        })

        // A package that is present with status 0 is ignored without touching the animation. A
        // null one cancels the shared animation and stops there.
        viewModel.panelRedPackageLiveData.observe(this, Observer {
            if (it != null && it.status == 0) return@Observer
            animatorSet?.cancel()
            it ?: return@Observer
            val list = it.list ?: return@Observer

            val target = object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    float_coin0?.background = resource
                }
            }

            // Only list[0] is shown, in float_coin0. Its image becomes the background, with
            // panel_floatcoin used on error or for a null URL. The bubble floats only while is_get
            // is 0.
            if (list.isNotEmpty()) {
                Glide.with(this)
                        .load(list[0].img)
                        .apply(RequestOptions().error(R.drawable.panel_floatcoin).fallback(R.drawable.panel_floatcoin))
                        .into(target)
                float_coin0?.text = list[0].coin.toString()
                float_coin0?.visibility = if (list[0].is_get == 0) View.VISIBLE else View.GONE
                if (list[0].is_get == 0) {
                    startFloatingAnimation(float_coin0)
                    trackPanelRedEvent("dashboard_redbag1_show_$index", index)
                }
            }
            animatorSet?.start()
            if (float_coin0?.visibility == View.VISIBLE) {
                trackPanelRedEvent("dashboard_redbag_show_$index", index)
            }

        })

        // Hides the claimed red packet through panel_red and shows the exchange dialog with type
        // 4; the position picks the tracking event.
        viewModel.addPanelCoinLiveData.observe(this, Observer {
            if (it == null) return@Observer
            LiveEventBus.get("panel_red", Int::class.java).post(it.position)
            showExchangeDialog(it.coin, 4)
            when (it.position) {
                0 -> trackPanelRedEvent("dashboard_redbag1_video_play_success_show_dialog_$index", index)
                1 -> trackPanelRedEvent("dashboard_redbag2_video_play_success_show_dialog_$index", index)
                2 -> trackPanelRedEvent("dashboard_redbag3_video_play_success_show_dialog_$index", index)
                3 -> trackPanelRedEvent("dashboard_redbag4_video_play_success_show_dialog_$index", index)
            }

        })
        // Reward from showLifeVideoAd; the emitted coin amount is shown in the exchange dialog
        // with type 6.
        viewModel.lifeCoinLiveData.observe(this, Observer {
            EventTracker.track("user_action", listOf("null", "tc_life_video1_video_success_show", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value, "zadl_s")
            showExchangeDialog(it, 6)
        })
        initFloatRedPackage()
    }

    /**
     * 加载缓存的天气数据
     */
    private fun loadCachedWeather() {
        // Fills the header and the today and tomorrow cards from the location_WEATHER JSON written
        // by the realtime observer, so index 0 shows the last known values before the request
        // returns.
        val newsJson = Kue.instance.sharedPreferences.getString("location_WEATHER", "") ?: ""
        if (newsJson.isNotEmpty()) {
            val weatherEntity = gson.fromJson(newsJson, TwoDaysEntity::class.java)
            val now = weatherEntity.now
            val today = weatherEntity.today
            val nextDay = weatherEntity.nextday
            // An empty cache or a missing now, today or nextday leaves the views untouched. The
            // rain tip, the background event and the city weather map are not handled on this
            // path.
            if (now != null && today != null && nextDay != null) {
                temperature_num.text = "${now.temperature}°"
                weather_details.text = now.weather
                weather_details.setCompoundDrawablesWithIntrinsicBounds(
                    WeatherResMapper.getWeatherIconLegacy(now.weather),
                    0, 0, 0
                )
                val string = "空气#${now.air_level}"
                val spanString = SpannableStringBuilder(string)
                context?.also {
                    spanString.setSpan(ForegroundColorSpan(it.resources.getColor(R.color.transparent_80)), 0, 2,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    spanString.setSpan(ImageSpan(it, R.drawable.ic_air_quality), 2, 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                airQualityText = spanString
                air_quality.text = airQualityText
                tv_wind?.text = today.wind
                tv_wind_level?.text = today.wind_speed
                        .takeIf { s ->
                            s.contains("级")
                        }?.run {
                    substring(0, indexOf("级") + 1)
                } ?: today.wind_speed
                tv_humidity_level?.text = today.humidity
                tv_sun_level?.text = today.fs
                tv_today_date.text = today.day
                tv_today_weather.text = today.weather
                tv_today_temperature.text = "${today.max_temperature}/${today.min_temperature}℃"
                tv_today_quality.text = WeatherResMapper.normalizeAqi(today.air_level)
                tv_tomorrow_date.text = nextDay.day
                tv_tomorrow_weather.text = nextDay.weather
                tv_tomorrow_temperature.text = "${nextDay.max_temperature}/${nextDay.min_temperature}℃"
                tv_tomorrow_quality.text = WeatherResMapper.normalizeAqi(nextDay.air_level)
            }
        }
    }

    /**
     * Creates the activity grid once and points it at the adapter.
     */
    private fun setupActList() {
        //活动
        act_recyclerView?.apply {
            if (actAdapter == null) {
                actAdapter = WeatherActAdapter()
            }
            this.layoutManager = GridLayoutManager(this.context, 4)
            this.adapter = actAdapter
        }
        try {
            if (Constants.getActivityList() != null) {
                // The as? cast gives null for a value of another type, and any other error is
                // caught and printed. Review mode then hides the grid.
                actAdapter?.setNewData(Constants.getActivityList() as? MutableList<ActivityEntity>)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        if (Constants.isReviewMode()) {
            act_recyclerView.visibility = View.GONE
        }
    }

    private fun prefetchTwoDays(mContext: Context) {
        twoDaysEntity?.let {
            it.now
            it.today
            it.nextday
        }
    }

    /**
     * Fills the first text-ad container from the tc_list_wenzi1 slot. The container is hidden when
     * there is no ad, when requestAd returns nothing, when the strategy is missing or when an
     * exception occurs.
     */
    private fun setupSelfRenderAd1() {
        try {
            val adConfigManager = AdConfigManager
            // An unusual config returns without hiding the container.
            if (adConfigManager.hasUnusualConfig()) return
            if (adConfigManager.hasAvailableStrategy("tc_list_wenzi1")) {
                AdViewFactory
                        .requestAd("tc_list_wenzi1")?.observe(this, Observer {
                            if (it != null && it.isSuccess()) {
                                val adView = AdViewPool.instance.showFromAdWorkInfo(it, self_render_ad1 as ViewGroup)
                                adView?.onNoAD {
                                    self_render_ad1?.isGone = true
                                }
                                adView?.onAdShow {
                                    layout_self_render1?.setBackgroundResource(R.drawable.shape_render_ad_bg1)
                                    layout_self_render1?.findViewById<ImageView>(R.id.self_render_logo)?.setBackgroundColor(resources.getColor(R.color.transparent_black_30))
                                }
                                // A click requests a fresh ad for the same container, which
                                // registers a new observer for that request.
                                adView?.onAdClick {
                                    setupSelfRenderAd1()
                                    EventTracker.track("user_action",
                                        listOf("null", "tc_list_wenzi1_1_click", "null", "null"))
                                    BigDataReportV2.report(BigDataReportKey.GDT_TEXT_AD_EN.value, "wz_1_c")
                                }
                            }
                        }) ?: run {
                    // requestAd gave no LiveData, so the empty container is hidden.
                    self_render_ad1.visibility = View.GONE
                }
            } else {
                self_render_ad1.visibility = View.GONE
            }
        } catch (ex: Exception) {
            self_render_ad1.visibility = View.GONE
            ex.printStackTrace()
        }
    }

    /**
     * Same flow as setupSelfRenderAd1 for the second container. It uses the same tc_list_wenzi1
     * slot, with its own background and click events.
     */
    private fun setupSelfRenderAd2() {
        try {
            val adConfigManager = AdConfigManager
            if (adConfigManager.hasUnusualConfig()) return
            if (adConfigManager.hasAvailableStrategy("tc_list_wenzi1")) {
                AdViewFactory
                        .requestAd("tc_list_wenzi1")?.observe(this, Observer {
                            if (it != null && it.isSuccess()) {
                                val adView = AdViewPool.instance.showFromAdWorkInfo(it, self_render_ad2 as ViewGroup)
                                adView?.onNoAD {
                                    self_render_ad2?.isGone = true
                                }
                                adView?.onAdShow {
                                    layout_self_render2?.setBackgroundResource(R.drawable.shape_render_ad_bg2)
                                    layout_self_render2?.findViewById<ImageView>(R.id.self_render_logo)?.setBackgroundColor(resources.getColor(R.color.transparent_black_30))
                                }
                                adView?.onAdClick {
                                    setupSelfRenderAd2()
                                    EventTracker.track("user_action",
                                        listOf("null", "tc_list_wenzi1_2_click", "null", "null"))
                                    BigDataReportV2.report(BigDataReportKey.GDT_TEXT_AD_EN.value, "wz_2_c")
                                }
                            }
                        }) ?: run {
                    self_render_ad2.visibility = View.GONE
                }
            } else {
                self_render_ad2.visibility = View.GONE
            }
        } catch (ex: Exception) {
            self_render_ad2.visibility = View.GONE
            ex.printStackTrace()
        }
    }

    /**
     * Arguments are read again on each call, so name, city_id and index come from the arguments
     * after any view recreation.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        cityName = arguments?.getString("name") ?: ""
        cityId = arguments?.getString("city_id") ?: ""
        index = arguments?.getInt("index") ?: 0
        // Inflated only once; later calls return the same view, so synthetic view lookups keep
        // pointing at it.
        if (!::rootView.isInitialized) rootView = inflater.inflate(R.layout.fragment_weather_child, container, false)
        return rootView
    }

    /**
     * Removes the observers of the three weather LiveData, stops the floating animation, and
     * cancels the Timer thread if it was ever started.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.twoDaysLiveData.removeObservers(this)
        viewModel.twentyFourHourLiveData.removeObservers(this)
        viewModel.fifteenDaysLiveData.removeObservers(this)
        animatorSet?.cancel()
        if (::timer.isInitialized) timer.cancel()
    }

    /**
     * Runs the setup sequence on the first visible call, and again on a later one if no realtime
     * data has arrived yet.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        if (isFirst || viewModel.twoDaysLiveData.value == null) {
            isFirst = false
            if (!Constants.isReviewMode()) {
                // The news fragment must be added before initViews, which shows news page 0
                // through showNewsPage.
                if (newsFragments.size > 0) newsFragments.clear()
                newsFragments.add(NewsFragment.newInstance(index))
                setupSelfRenderAd1()
                setupSelfRenderAd2()
            }
            // Order: start the refresh animation, then initViews (creates the adapters and
            // observers), then setupListeners (needs those adapters), and finally the data
            // request.
            refresh_view.autoRefreshAnimationOnly()
            initViews()
            setupListeners()
            requestWeatherData()
        }
    }

    /**
     * Closes any refresh that is in progress whenever visibility changes.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)

        if (listOf(RefreshState.Refreshing, RefreshState.PullDownToRefresh, RefreshState.RefreshReleased).contains(refresh_view.state)) {
            refresh_view.finishRefresh()
        }
        visibleState = isVisible
        // When shown, the animation resumes if it was started and paused, or starts if it was not
        // started yet; when hidden, a running animation is paused, so bubbles do not move on an
        // off-screen page.
        if (isVisible) {
            if (animatorSet?.isStarted == true) {
                if (animatorSet?.isPaused == true) {
                    animatorSet?.resume()
                }
            } else {
                animatorSet?.start()
            }
        } else {
            if (animatorSet?.isRunning == true) {
                animatorSet?.pause()
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Review mode selects a video by index and observes cctvWeatherLiveData. Otherwise it restarts
     * the coin timer and loads the panel red packet.
     */
    private fun requestWeatherData() {
        if (Constants.isReviewMode()) {
            viewModel.selectCctv(index)
            // Earlier observers are removed first, so repeated refreshes do not add more than one.
            viewModel.cctvWeatherLiveData.removeObservers(this)
            viewModel.cctvWeatherLiveData.observe(this, VideoObserver(this))
        } else {
            startRefreshTimer()
            viewModel.loadPanelFloatRedPackage()
        }
        // Weather, 24-hour, 15-day and life data are then requested for the current cityId, which
        // refreshCity may have changed.
        viewModel.loadWeatherInfo(cityId)
        viewModel.loadWeather24Data(cityId)
        viewModel.loadWeather15Data(cityId)
        viewModel.loadLifeAssistant(cityId)
        viewModel.setVoiceCityId(cityId)
    }

    /**
     * The tap is tracked by view id, shows a toast and plays a tc_dongdong_video1 rewarded video.
     * An unusual ad config stops the flow before the toast.
     */
    private fun initFloatRedPackage() {
        val listener = View.OnClickListener { clicked ->
            when (clicked.id) {
                R.id.float_coin0 -> trackPanelRedEvent("dashboard_redbag1_click_$index", index)
                R.id.float_coin1 -> trackPanelRedEvent("dashboard_redbag2_click_$index", index)
                R.id.float_coin2 -> trackPanelRedEvent("dashboard_redbag3_click_$index", index)
                R.id.float_coin3 -> trackPanelRedEvent("dashboard_redbag4_click_$index", index)
            }

            val adConfigManager = AdConfigManager
            if (adConfigManager.hasUnusualConfig()) return@OnClickListener
            ToastUtils.show("正在加载视频")
            if (adConfigManager.hasAvailableStrategy("tc_dongdong_video1")) {
                AdViewFactory
                        .requestAd("tc_dongdong_video1")?.observe(this, Observer {
                            if (it != null && it.isSuccess()) {
                                AdViewPool.instance.showFromAdWorkInfo(it, refresh_view)?.onReward {
                                    // On reward, the view's tag gives the list position. Its coin
                                    // (0 when the package or list is missing) goes to
                                    // addPanelRedPackage, and the position picks the success
                                    // event.
                                    val position = clicked.tag.toString().toInt()
                                    val coin = viewModel.panelRedPackageLiveData.value?.list?.get(position)?.coin ?: 0
                                    viewModel.addPanelRedPackage(position, coin)
                                    when (position) {
                                        0 -> trackPanelRedEvent("dashboard_redbag1_video_play_success_$index", index)
                                        1 -> trackPanelRedEvent("dashboard_redbag2_video_play_success_$index", index)
                                        2 -> trackPanelRedEvent("dashboard_redbag3_video_play_success_$index", index)
                                        3 -> trackPanelRedEvent("dashboard_redbag4_video_play_success_$index", index)
                                    }

                                }
                            }
                        })
            }

        }
        float_coin0?.setOnClickListener(listener)
    }

    /**
     * isShow true marks the page as pinned (collapsed false), the same state the scroll listener
     * sets. Hiding turns scrolling back on and jumps to the top, so the next scroll event sees
     * collapsed as true and does not restore a second time.
     */
    fun setHeaderVisible(isShow: Boolean) {
        collapsed = !isShow
        if (!isShow) {
            scrollView.setScrollingEnabled(true)
            scrollView.fullScroll(View.FOCUS_UP)
        }
    }

    /**
     * Returns early when there is no host activity. The dialog is queued with tag exchange and the
     * value 3, through the child fragment manager. Types used in this file: 1 by default, 4 for
     * the panel red packet, 6 for the life coin.
     */
    private fun showExchangeDialog(coin: Int, dialogType: Int = 1, chipNum: Int = 0) {
        if (activity?.supportFragmentManager == null) return
        if (exchangeDialog.isAdded) {
            exchangeDialog.dismissAllowingStateLoss()
        }

        exchangeDialog.run {
            setDismissListener(exchangeDialogListener)

            setDialogType(dialogType)
            setCoin(coin)

            setCancelable(false)

            setShowChip(chipNum > 0)
        }
        childFragmentManager?.let {
            DialogPoolHolder.get("main")
                    .enqueue(DialogPool.DialogEntry(exchangeDialog, "exchange", it, 3))
        }
    }

    /**
     * Same reuse steps as showExchangeDialog, but with type 1, a doubling title and the queue
     * value 1.
     */
    private fun showDoubleDialog(position: Int, coin: Int, chipNum: Int = 0) {
        if (activity?.supportFragmentManager == null) return
        if (exchangeDialog.isAdded) {
            exchangeDialog.dismissAllowingStateLoss()
        }

        exchangeDialog.run {
            setDismissListener(exchangeDialogListener)

            setCoin(coin)

            setCancelable(false)
            setTitleText("金币翻倍")

            setDialogType(1)

            setShowChip(chipNum > 0)
            // Tapping double sets video type 1 and tracks the event by position.
            setOnDoubleClick {
                exchangeDialog.setVideoType(1)
                when (position) {
                    0 -> trackQipaoEvent("dd_qipaols_pop_double_click")
                    1 -> trackQipaoEvent("dd_qipaors_pop_double_click")
                    2 -> trackQipaoEvent("dd_qipaolx_pop_double_click")
                }
            }
            // After the double reward the dialog is dismissed, and addCoin runs again for the same
            // position and coin with 1 as its third argument.
            setOnDoubleReward {
                if (exchangeDialog.isAdded) {
                    exchangeDialog.dismissAllowingStateLoss()
                }
                viewModel.addCoin(position, coin, 1)
            }

        }
        childFragmentManager?.let {
            DialogPoolHolder.get("main")
                    .enqueue(DialogPool.DialogEntry(exchangeDialog, "exchange", it, 1))
        }
    }

    /**
     * Adds the target news fragment to news_pager on first display, or shows it again later. The
     * previous fragment is hidden when currentPosition is set.
     */
    private fun showNewsPage(position: Int) {
        try {

            val fragmentManager = childFragmentManager
            val transaction = fragmentManager.beginTransaction()
            val targetFragment = newsFragments[position]
            if (currentPosition >= 0) {
                val previous = newsFragments[currentPosition]
                currentPosition = position
                transaction.hide(previous)
            }
            // A position not in newsFragments raises IndexOutOfBoundsException, which is caught
            // and printed, and no transaction is committed.
            if (!targetFragment.isAdded) transaction.add(R.id.news_pager, targetFragment)
            else transaction.show(targetFragment)
            transaction.commitAllowingStateLoss()
        } catch (exception: IndexOutOfBoundsException) {
            exception.printStackTrace()
        }
    }

    /**
     * autoRefresh fires the pull-refresh listener, which calls requestWeatherData with the new id.
     */
    private fun refreshCity(cityName: String, cityId: String) {
        this.cityName = cityName
        this.cityId = cityId
        refresh_view.autoRefresh()
    }

    private fun buildInviteHint(coin: Int? = 5000): SpannableString {
        val context = context ?: return SpannableString("每邀请1个好友可获得" + coin + "金币")
        val hint = "每邀请1个好友可获得" + coin + "金币"
        val spannable = ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAqi3))
        val spannableString = SpannableString(hint)
        spannableString.setSpan(spannable, hint.indexOf(coin.toString()), hint.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * Checks for coins immediately and then every 1000*60*11 = 660,000 ms (11 minutes) on the
     * daemon Timer thread.
     */
    private fun startRefreshTimer() {

        val refreshTimerTask = object : TimerTask() {
            override fun run() {
                // The task returns early if the fragment is detached, has no activity or is being
                // removed.
                if (isDetached)
                {return}
                if (activity == null) return
                if (isRemoving) return
                // Views are read on the main thread. When all three bubbles are already visible
                // there is nothing to fetch, so setCoinIndex is skipped.
                handler.post {
                    if (coin0?.visibility == View.VISIBLE &&
                            coin1?.visibility == View.VISIBLE &&
                            coin3?.visibility == View.VISIBLE) return@post
                    viewModel.setCoinIndex(index)
                }
            }
        }
        try {
            if (!::timer.isInitialized) {
                timer = Timer(true)
            }
            // The previous task is cancelled first, so each refresh leaves only one task
            // scheduled.
            this.refreshTimerTask?.cancel()
            this.refreshTimerTask = refreshTimerTask
            // schedule throws IllegalStateException on a Timer that has been cancelled; the
            // exception is logged and no task runs.
            timer.schedule(refreshTimerTask, 0L, 1000L * 60 * 11)
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }

    /**
     * Builds an endless translationY animator for the view: 0 to 15 to -15 px over 2500 ms,
     * reversing on each repeat. It is added to the shared set through playTogether, and the set is
     * created lazily with the same start delay. Nothing starts here; callers start the set.
     */
    private fun startFloatingAnimation(view: View?, startDelay: Int = 500) {
        if (view == null) return
        val animators: MutableList<Animator> = ArrayList()
        val translationY = ObjectAnimator.ofFloat(view, "translationY", 0f, 15f, -15f)
        translationY.duration = 2500
        translationY.repeatCount = ValueAnimator.INFINITE
        translationY.repeatMode = ValueAnimator.REVERSE
        translationY.startDelay = startDelay.toLong()
        animators.add(translationY)
        if (animatorSet == null) {
            animatorSet = AnimatorSet()
            animatorSet?.run {
                this.startDelay = startDelay.toLong()
            }
        }
        animatorSet?.playTogether(animators)
    }

    /**
     * Sends the act to EventTracker under the qipao category, and to BigDataReportV2 with a sub
     * key that ReportUtils derives from the act.
     */
    private fun trackQipaoEvent(act: String) {
        EventTracker.track("user_action", listOf("qipao", act, "null", "null"))
        BigDataReportV2.report(BigDataReportKey.QIPAO_EN.value, ReportUtils.getQipaoSubEn(act))
    }

    /**
     * index is passed separately so ReportUtils can derive the panel sub key from the act and the
     * page position together.
     */
    private fun trackPanelRedEvent(act: String, index: Int) {
        EventTracker.track("user_action", listOf("null", act, "null", "null"))
        BigDataReportV2.report(BigDataReportKey.PANEL_RED_EN.value, ReportUtils.getPanelSubEn(act, index))
    }

    /**
     * 视频播放完成的奖励
     */
    private fun showLifeVideoAd() {
        // An unusual config grants nothing. The toast appears before the strategy check. With
        // tc_life_video1 available the coin is granted only on reward; without it addLifeCoin is
        // called directly, so the life coin still arrives without an ad.
        val adConfigManager = AdConfigManager
        if (adConfigManager.hasUnusualConfig()) return
        ToastUtils.show("正在加载视频")
        if (adConfigManager.hasAvailableStrategy("tc_life_video1")) {
            AdViewFactory
                    .requestAd("tc_life_video1")?.observe(this, Observer {
                        if (it != null && it.isSuccess()) {
                            AdViewPool.instance.showFromAdWorkInfo(it, refresh_view)?.onReward {
                                EventTracker.track("user_action", listOf("null", "tc_life_video1_video_success", "null", "null"))
                                BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value, "zq_o")
                                viewModel.addLifeCoin()
                            }
                        }
                    })
        } else {
            viewModel.addLifeCoin()
        }
    }


}
