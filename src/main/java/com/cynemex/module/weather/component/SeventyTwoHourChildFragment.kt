/*
 * Shows one day's weather from a 72-hour forecast, a four-column grid of life-advice items and,
 * optionally, a banner ad. On first visibility it reads the city and date arguments, wires up the
 * advice grid and the coin-reward observer, asks the view model for that date's weather and then
 * requests the banner. Each weather update fills the header views and replaces the grid data.
 * Tapping an item branches on its type: open a detail page, play a rewarded video, jump to the
 * calendar tab, or open a web page. A finished reward comes back through coinReward and opens the
 * exchange dialog.
 */
package com.cynemex.module.weather.component

import ad.AdViewFactory
import ad.AdViewPool
import ad.repository.AdConfigManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.cynemex.module.weather.R
import com.cynemex.module.weather.utils.ClickThrottle
import com.cynemex.module.weather.adapter.WeatherAdviceAdapter
import com.cynemex.module.weather.data.SeventyTwoEntity
import com.cynemex.module.weather.data.WeatherAdviceData
import com.cynemex.module.weather.utils.WeatherResMapper
import com.cynemex.module.weather.viewmodel.SeventyTwoViewModel
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import com.zm.common.BaseFragment
import com.zm.common.router.Router
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolHolder
import com.zm.common.util.Logger
import com.zm.common.util.ToastUtils
import component.ExchangeDialog
import configs.Constants
import helpers.EventTracker
import service.OnBottomNavigationSelected

/**
 * Registered for router lookup at this path. newInstance builds the same fragment with the
 * arguments that onFragmentFirstVisible later reads.
 */
@Route(path = "/module_weather/seventy_two/child")
class SeventyTwoHourChildFragment : BaseFragment() {
    /**
     * Cached so that repeated onCreateView calls return the same inflated view and keep the views
     * already filled.
     */
    private var rootView: View? = null

    /**
     * Besides feeding the grid, a null adapter tells onFragmentFirstVisible that setup has not run
     * yet.
     */
    private var adapter: WeatherAdviceAdapter?=null

    /**
     * Scoped to this fragment and created on first access, so the observers and calls below all
     * share one instance.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this)[SeventyTwoViewModel::class.java]
    }

    companion object {
        /**
         * The keys "city_id" and "date" must match those read in onFragmentFirstVisible, or both
         * fields stay empty.
         */
        fun newInstance(cityId: String, date: String): Fragment {
            return SeventyTwoHourChildFragment().apply {
                arguments = Bundle().apply {
                    putString("city_id", cityId)
                    putString("date", date)
                }
            }
        }
    }

    /**
     * Both default to empty and are filled from the arguments on first visibility. A missing
     * argument becomes "" and is still passed to fetchDateWeather.
     */
    var cityId = ""
    var date = ""

    override fun onDestroy() {
        super.onDestroy()
        // Observers on seventyTwo are owned by the fragment, not by its view, so they are removed
        // here when the fragment goes away.
        viewModel.seventyTwo.removeObservers(this)
    }

    /**
     * Returns before the toast when the config is marked unusual. With the video strategy the coin
     * is granted only from onReward. Without it the coin is granted at once. Either way the result
     * reaches the user through the coinReward observer set up in initAdvice.
     */
    private fun loadAdVideo() {
        val configManager = AdConfigManager.instance
        if (configManager.hasUnusualConfig()) return
        ToastUtils.show("正在加载视频")
        //检查是否需要激励视频
        if (configManager.hasAvailableStrategy("tc_life_video1")) {
            AdViewFactory.instance
                .requestAd("tc_life_video1")
                ?.observe(this, Observer {
                    // A null or failed ad result does nothing more, so the user sees only the
                    // loading toast.
                    if (it != null && it.isSuccess()) {
                        val adView = AdViewPool.instance
                            .showFromAdWorkInfo(it, requireView().findViewById<NestedScrollView>(R.id.layout))
                        adView?.onReward {
                            EventTracker.track(
                                "user_action",
                                listOf("null", "tc_life_video1_video_success", "null", "null")
                            )//埋点
                            BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value, "zq_o")//大数据上报
                            //调用观看激励视频操作
                            viewModel.addLifeCoin()
                        }
                    }
                })
        } else {
            // No video strategy is configured, so the reward is granted without watching anything.
            viewModel.addLifeCoin()
        }
    }


    /**
     * The fetch is started before observing. The fragment, not its view, owns the observer, and
     * onDestroy removes it.
     */
    private fun observeWeather() {
        viewModel.fetchDateWeather(cityId, date)
        viewModel.seventyTwo.observe(this, Observer<SeventyTwoEntity> {
            // When weather is null the header keeps its old values, but the advice list below is
            // still replaced.
            it.weather?.run {
                requireView().findViewById<ImageView>(R.id.weather_img)
                    .setImageResource(WeatherResMapper.getWeatherIcon(day_weather))
                requireView().findViewById<TextView>(R.id.temperature_num).run {
                    // Max comes first, e.g. 30 and 22 give "30/22℃".
                    text = "$max_temperature/${min_temperature}℃"
                }
                requireView().findViewById<TextView>(R.id.weather_tv).text = day_weather
                // Keeps the text up to and including the first "级". For example, "3-4级东风" has
                // indexOf 3, so substring(0, 4) gives "3-4级". Text without "级" is shown unchanged.
                requireView().findViewById<TextView>(R.id.tv_wind_level).text =
                    if (wind_speed.contains("级")) wind_speed.substring(
                        0,
                        wind_speed.indexOf("级") + 1
                    ) else wind_speed
                requireView().findViewById<TextView>(R.id.tv_wind).text =
                    wind
                // The raw humidity number gets a percent sign, e.g. 65 becomes "65%".
                requireView().findViewById<TextView>(R.id.tv_humidity_level).text =
                    "${humidity}%"
                requireView().findViewById<TextView>(R.id.tv_air_quality_level).text =
                    air_level
                requireView().findViewById<TextView>(R.id.tv_purple_level).text =
                    zw
                requireView().findViewById<TextView>(R.id.tv_sunrise_level).text =
                    sunrise
                requireView().findViewById<TextView>(R.id.tv_sundown_level).text =
                    sunset
            }

            // Replaces the whole grid. The adapter is non-null here because initAdvice runs before
            // observeWeather.
            adapter?.setNewData(it.life)
        })
    }

    /**
     * Records the ad show time before any check, so it is updated even when no banner appears. The
     * ad area is hidden when the strategy is missing, when requestAd returns null, when
     * showFromAdWorkInfo returns null, or when the ad later closes or reports no fill.
     */
    private fun initBannerAd(){
        val currentTimeMillis = System.currentTimeMillis()
        Router.updateAdShowTime(currentTimeMillis)
        val configManager = AdConfigManager.instance
        if (!configManager.hasAvailableStrategy("tc_72ztyw_banner2")) {
            requireView().findViewById<FrameLayout>(R.id.fl_ad).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.fl_ad_group).visibility = View.GONE
            return
        }
        val ssp = AdViewFactory.instance.requestAd("tc_72ztyw_banner2")
        if (ssp != null) {
            ssp.observe(this, Observer {
                if (it != null && it.isSuccess()) {
                    val adView = AdViewPool.instance
                        .showFromAdWorkInfo(
                            it,
                            requireView().findViewById<FrameLayout>(R.id.fl_ad)
                        )
                    adView?.run {
                        onAdClose {
                            // These callbacks may fire after the view is gone, so they use the
                            // nullable view instead of requireView, which would throw.
                            this@SeventyTwoHourChildFragment.view?.findViewById<FrameLayout>(R.id.fl_ad)?.visibility =
                                View.GONE
                            this@SeventyTwoHourChildFragment.view?.findViewById<ConstraintLayout>(R.id.fl_ad_group)?.visibility =
                                View.GONE
                        }
                        onNoAD {
                            this@SeventyTwoHourChildFragment.view?.findViewById<FrameLayout>(R.id.fl_ad)?.visibility =
                                View.GONE
                            this@SeventyTwoHourChildFragment.view?.findViewById<ConstraintLayout>(R.id.fl_ad_group)?.visibility =
                                View.GONE
                        }
                    }
                    // A successful result that produced no ad view still collapses the slot, so no
                    // empty space is left.
                    if(adView==null){
                        view?.findViewById<FrameLayout>(R.id.fl_ad)?.visibility =
                            View.GONE
                        view?.findViewById<ConstraintLayout>(R.id.fl_ad_group)?.visibility =
                            View.GONE
                    }
                }
            })
        } else {
            requireView().findViewById<FrameLayout>(R.id.fl_ad).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.fl_ad_group).visibility = View.GONE
            Logger.tag("tc_72ztyw_banner2").d("ssp = null")
        }
    }

    /**
     * Sets up the advice grid, the reward observer and the item click handling. It must run before
     * observeWeather so that the adapter exists when data arrives.
     */
    private fun initAdvice(){
        val adviceRv: RecyclerView = requireView().findViewById(R.id.advice_recyclerView)
        adviceRv.layoutManager = GridLayoutManager(adviceRv.context, 4)

        // The adapter is created once per fragment and reattached to the RecyclerView on each
        // call.
        if (adapter == null) {
            adapter = WeatherAdviceAdapter()
        }

        adviceRv.adapter = adapter
        // Each reward value is tracked and reported, then shown in the exchange dialog with type 6
        // and the emitted coin amount.
        viewModel.coinReward.observe(this, Observer<Int> {
            EventTracker.track(
                "user_action",
                listOf("null", "tc_life_video1_video_success_show", "null", "null")
            )
            BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value,"zadl_s")
            showExchangeDialog(it, 6)
        })

        adapter?.setOnItemClickListener { adapter, view, position ->
            //防快速点击
            if (!ClickThrottle.isIntervalElapsed()) return@setOnItemClickListener

            // The position indexes the adapter's current data. A null entry does nothing.
            val data = this@SeventyTwoHourChildFragment.adapter?.data?.get(position)
            data?.run {
                // Only the type codes "1" to "4" do anything. Any other code, or a null code, is
                // ignored.
                when (type) {
                    "1" -> {
                        // Passes the item together with the weather and temperature text currently
                        // shown in the header, so the detail page matches this day.
                        router.navigate(
                            "/module_weather/life",
                            hashMapOf<String, Any>(
                                "data" to data,
                                "weather" to requireView().findViewById<TextView>(R.id.weather_tv).text,
                                "weather_temp" to requireView().findViewById<TextView>(R.id.temperature_num).text
                            )
                        )
                        // Only the first keyword found in the name is reported. Names with none of
                        // these keywords are only navigated to.
                        when {
                            name?.contains("防晒") == true -> {
                                EventTracker.track(
                                    "user_action",
                                    listOf("null", "tc_life_fangshai_click", "null", "null")
                                )//埋点
                                BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value,"fs_c")//大数据上报
                            }
                            name?.contains("减肥") == true -> {
                                EventTracker.track(
                                    "user_action",
                                    listOf("null", "tc_life_jianfei_click", "null", "null")
                                )//埋点
                                BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value,"jf_c")//大数据上报
                            }
                            name?.contains("感冒") == true -> {
                                EventTracker.track(
                                    "user_action",
                                    listOf("null", "tc_life_ganmao_click", "null", "null")
                                )//埋点
                                BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value,"gm_c")//大数据上报
                            }
                            name?.contains("洗车") == true -> {
                                EventTracker.track(
                                    "user_action",
                                    listOf("null", "tc_life_xiche_click", "null", "null")
                                )//埋点
                                BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value,"xc_c")//大数据上报
                            }
                            name?.contains("污染") == true -> {
                                EventTracker.track(
                                    "user_action",
                                    listOf("null", "tc_life_wuran_click", "null", "null")
                                )//埋点
                                BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value,"wr_c")//大数据上报
                            }
                            name?.contains("血糖") == true -> {
                                EventTracker.track(
                                    "user_action",
                                    listOf("null", "tc_life_xuetang_click", "null", "null")
                                )//埋点
                                BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value,"xt_c")//大数据上报
                            }
                            name?.contains("穿衣") == true -> {
                                EventTracker.track(
                                    "user_action",
                                    listOf("null", "tc_life_chuanyi_click", "null", "null")
                                )//埋点
                                BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value,"cy_c")//大数据上报
                            }
                        }

                    }
                    "2" -> {
                        // Reports the click before loadAdVideo, so it is counted even when the
                        // config check returns early.
                        EventTracker.track(
                            "user_action",
                            listOf("null", "tc_life_video1_click", "null", "null")
                        )//埋点
                        BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value,"zq_c")//大数据上报
                        loadAdVideo()
                    }
                    "3" -> {
                        // Catches failures of the service lookup and cast. By the time such a
                        // failure happens, router.back has already run, and the error is only
                        // printed.
                        try {
                            EventTracker.track(
                                "user_action",
                                listOf("null", "tc_life_rili_click", "null", "null")
                            )//埋点
                            BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value,"rl_c")//大数据上报
                            // Leaves this page first, then asks the main navigation service to
                            // select the calendar tab.
                            router.back()
                            val service = Router.getService("/main/service")
                            val routerService = service as OnBottomNavigationSelected
                            routerService.selectTabByPath("/module_calendar/index")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    "4" -> {
                        EventTracker.track(
                            "user_action",
                            listOf("null", "tc_life_yiqing_click", "null", "null")
                        )//埋点
                        BigDataReportV2.report(BigDataReportKey.LIFT_INDEX_EN.value,"yq_c")//大数据上报
                        // The item's detail field is used as the page URL, with a fixed title and
                        // the toolbar shown.
                        router.navigate(
                            "/module_task/page",
                            mapOf(
                                "url" to detail,
                                "title" to "疫情新闻",
                                "show_toolbar" to true
                            )
                        )
                    }
                    else -> {

                    }
                }
            }
        }
    }

    /**
     * One dialog instance is reused for every reward. Its type and coin are reset before each
     * enqueue.
     */
    private val exchangeDialog = ExchangeDialog.newInstance()
    /**
     * Type defaults to 1. The reward path passes 6.
     */
    private fun showExchangeDialog(coin: Int, type: Int = 1) {
        // Shows nothing when the fragment is not attached to an activity.
        activity?.run {
            supportFragmentManager?.run {
                // A dialog that is still showing from an earlier reward is dismissed before it is
                // reconfigured and queued again.
                if (exchangeDialog.isAdded) exchangeDialog.dismissAllowingStateLoss()
                exchangeDialog.setDialogType(type)
                exchangeDialog.setCoin(coin)
                exchangeDialog.isCancelable = false
                // The dialog is queued in the shared "main" pool rather than shown directly, and
                // is tagged "exchange" with this fragment's child manager.
                DialogPoolHolder.get("main").enqueue(
                    DialogPool.DialogEntry(
                        exchangeDialog,
                        "exchange",
                        childFragmentManager,
                        3
                    )
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates only once. Later calls return the cached view, so layout IDs looked up with
        // requireView keep pointing at the same widgets.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_seventy_two_child, container, false)
        }

        return rootView
    }

    /**
     * Even if this callback fires again, the null-adapter guard lets setup run only once per
     * fragment instance.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        if(adapter==null){
            // The arguments are read here, not in onCreate, and must be set before
            // fetchDateWeather uses them below.
            cityId = arguments?.getString("city_id") ?: ""
            date = arguments?.getString("date") ?: ""
            initAdvice()
            observeWeather()
            // The banner is requested only when ads are not globally hidden. Otherwise the ad area
            // keeps its layout visibility.
            if (!Constants.isAdHidden()) {
                initBannerAd()
            }
        }
    }


}
