/*
 * Shows one city's air quality: the numeric reading, an animated arc, a level badge with a
 * matching tip, and a two-tab pager of forecast pages. It also drives a banner ad, a floating
 * red-packet entry that leads through a rewarded video to a coin dialog, and a wall ad.
 * onFragmentFirstVisible reads the arguments and falls back to stored city and air values, then
 * calls setupContent to render and register the LiveData observers, and then bindClickListeners.
 * redPackageList, set by the red-packet observer, is the state that gates the float clicks, and
 * slideAnimatorSet is cancelled in onDestroyView.
 */
package com.cynemex.module.weather.component

import ad.AdViewFactory
import ad.AdViewPool
import ad.repository.AdConfigManager
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.cynemex.module.weather.R
import com.cynemex.module.weather.adapter.WeatherAirPageAdapter
import com.cynemex.module.weather.data.SecondaryVpDataEntity
import com.cynemex.module.weather.utils.WeatherResMapper
import com.cynemex.module.weather.viewmodel.WeatherViewModel
import com.mediamain.android.view.FoxWallView
import com.mediamain.android.view.bean.MessageData
import com.mediamain.android.view.interfaces.FoxListener
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import com.umeng.analytics.MobclickAgent
import com.zm.common.BaseFragment
import com.zm.common.router.Router
import com.zm.common.util.Logger
import com.zm.common.util.StringUtils
import com.zm.common.util.ToastUtils
import component.ExchangeDialog
import configs.AppEnvironment
import configs.Constants
import helpers.EventTracker
import service.ITaskService
import service.weather.FloatRedPackageList
import utils.ReportUtils
import java.util.UUID

/**
 * Reached through the router at this path; the caller passes city_name, city_id, air_quality and
 * air_level as arguments, and any of them may be missing.
 */
@Route(path = "/module_weather/air_quality")
class AirQualityFragment : BaseFragment() {

    /**
     * Filled from the arguments in onFragmentFirstVisible, or from the stored city string when no
     * city name was passed.
     */
    var cityId = ""

    var cityName = ""

    /**
     * Read with getInt, so a missing argument gives 0; it is replaced by the stored value only
     * when airLevel is empty.
     */
    var airQuality = 0

    var airLevel = ""

    /**
     * setupContent appends two entries (ids 1 and 2) and hands the list to the pager adapter, so
     * the adapter sees this same list.
     */
    var vpDataList: MutableList<SecondaryVpDataEntity> = mutableListOf()

    /**
     * Scoped to this fragment, and created on first access.
     */
    private val viewModel: WeatherViewModel by lazy {
        ViewModelProviders.of(this).get(WeatherViewModel::class.java)
    }

    /**
     * Stays null until the red-packet observer accepts a non-null list with info, non-zero status
     * and ads not hidden; until then the float views ignore clicks.
     */
    private var redPackageList: FloatRedPackageList? = null

    /**
     * Animates by property name, so WeatherArcView must expose a Float setter for currentProgress;
     * it runs from 0 to sweepAngle over one second.
     */
    private fun animateArc(sweepAngle: Float) {
        val animator = ObjectAnimator.ofFloat(requireView().findViewById<WeatherArcView>(R.id.air_arc_view), "currentProgress", 0f, sweepAngle)
        animator.duration = 1000
        animator.start()
    }

    /**
     * Created once with the fragment and reused for every coin reward instead of making a new
     * dialog each time.
     */
    private var exchangeDialog = ExchangeDialog.newInstance()

    /**
     * Called from the coin observer in setupContent. It returns without showing anything when the
     * activity or its fragment manager is gone.
     */
    private fun showExchangeDialog(coin: Int, type: Int = 0) {
        if (activity?.supportFragmentManager == null)
            return
        // Showing a dialog fragment that is already added throws, so an open instance is dismissed
        // first, allowing state loss, before it is reconfigured.
        if (exchangeDialog.isAdded) {
            exchangeDialog.dismissAllowingStateLoss()
        }
        exchangeDialog.setDialogType(type)
        exchangeDialog.setCoin(coin)
        exchangeDialog.isCancelable = false
        fragmentManager?.let {
            exchangeDialog.show(it, "exchange")
        }
    }

    /**
     * Holds only the most recent slide set; onDestroyView cancels it because its animation repeats
     * forever.
     */
    private var slideAnimatorSet: AnimatorSet? = null
    /**
     * isLeftToRight picks the slide direction, isSlow picks 8 s instead of 5 s per pass, and
     * offsetTime delays the first start.
     */
    private fun startFloatAdAnimation(addView: View, isLeftToRight: Boolean, isSlow: Boolean, offsetTime: Int = 1000) {
        // The end offset is the screen width less dp_53. For example, a 1080 px screen with dp_53
        // at 159 px gives +921 px to the right, or -921 px to the left.
        val endValue = if (isLeftToRight) {
            resources.displayMetrics.widthPixels - resources.getDimension(R.dimen.dp_53)
        } else {
            -resources.displayMetrics.widthPixels + resources.getDimension(R.dimen.dp_53)
        }
        val animations = mutableListOf<ObjectAnimator>()
        animations.add(
            ObjectAnimator.ofPropertyValuesHolder(
                addView,
                PropertyValuesHolder.ofFloat("translationX", 0f, endValue, 0f)
            ).apply {
                // With the keyframes 0, end, 0, each pass goes out and back. INFINITE with REVERSE
                // then replays that path backwards, so the view swings without stopping until it
                // is cancelled.
                duration = if (isSlow) 8000 else 5000
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                // The first slide waits offsetTime: 1000 ms by default.
                startDelay = offsetTime.toLong()
            }
        )
        // A new set is made on each call and replaces the field, so only the last one is reachable
        // for cancellation.
        slideAnimatorSet = AnimatorSet()
        slideAnimatorSet?.playTogether(animations.toList())
        slideAnimatorSet?.start()
    }

    /**
     * Fills frame_ad with the tc_quality_banner1 slot. Every path that yields no ad view hides the
     * frame: no strategy, a null LiveData, or a null view from the pool.
     */
    private fun loadBannerAd() {

        Router.updateAdShowTime(System.currentTimeMillis())

        if (AdConfigManager.instance.hasAvailableStrategy("tc_quality_banner1")) {

            val adLiveData = AdViewFactory.instance.requestAd("tc_quality_banner1")

            if (adLiveData != null) {

                // Observing with the fragment as owner stops delivery once the fragment is
                // destroyed. A null or unsuccessful result leaves the frame as it is.
                adLiveData.observe(this) { result ->

                    if (result != null && result.isSuccess()) {

                        val parentAds = requireView().findViewById<FrameLayout>(R.id.frame_ad)

                        val adView = AdViewPool.instance.showFromAdWorkInfo(result, parentAds)

                        if (adView == null)
                            requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility =
                                View.GONE
                        // The close and no-ad callbacks can fire after the view is gone, so they
                        // use view?. instead of requireView(), which would throw.
                        adView?.onAdClose { view?.findViewById<FrameLayout>(R.id.frame_ad)?.visibility = View.GONE }
                        adView?.onNoAD { view?.findViewById<FrameLayout>(R.id.frame_ad)?.visibility = View.GONE }
                    }
                }

            } else {
                requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility = View.GONE

                Logger.tag("tc_quality_banner1").d("ssp = null")
            }
        } else {
            requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility = View.GONE
        }
    }

    /**
     * Shows one float entry: the left one when info.location_state is 0, otherwise the right one,
     * including when info is null. It uses only the first list entry for the image and coin text.
     */
    private fun renderFloatRedPackage(it: FloatRedPackageList) {

        // Returns early when detached, because Glide needs a context.
        val context = context ?: return
        if (it.info?.location_state == 0) {
            requireView().findViewById<FrameLayout>(R.id.float_ad_left_view).visibility = View.VISIBLE
            val list = it.list
            if (!list.isNullOrEmpty()) {
                // The query string is stripped before the suffix check, so "a.gif?w=1" becomes
                // "a.gif" and loads as an animated GIF; the check ignores case.
                if (list[0].img.split("?")[0].endsWith(".gif", true) || list[0].img.endsWith(".gif", true)) {
                    Glide.with(context)
                        .asGif()
                        .load(list[0].img)
                        .into(requireView().findViewById<ImageView>(R.id.float_ad_left_img))
                } else {
                    Glide.with(context)
                        .load(list[0].img)
                        .into(requireView().findViewById<ImageView>(R.id.float_ad_left_img))
                }
                requireView().findViewById<TextView>(R.id.float_ad_left_tv).text = "${list[0].coin}"
            }
            // Only move_state 1 animates. On the left, location_state is 0, so the view slides
            // right; speed_state 0 chooses the slow 8 s pass.
            if (it.info?.move_state == 1) {
                startFloatAdAnimation(
                    requireView().findViewById(R.id.float_ad_left_view),
                    it.info?.location_state == 0,
                    it.info?.speed_state == 0
                )

            }
        } else {

            requireView().findViewById<FrameLayout>(R.id.float_ad_right_view).visibility = View.VISIBLE
            val list = it.list
            if (!list.isNullOrEmpty()) {
                if (list[0].img.split("?")[0].endsWith(".gif", true) || list[0].img.endsWith(".gif", true)) {
                    Glide.with(context)
                        .asGif()
                        .load(list[0].img)
                        .into(requireView().findViewById<ImageView>(R.id.float_ad_right_img))
                } else {
                    Glide.with(context)
                        .load(list[0].img)
                        .into(requireView().findViewById<ImageView>(R.id.float_ad_right_img))
                }
                requireView().findViewById<TextView>(R.id.float_ad_right_tv).text = "${list[0].coin}"
            }
            if (it.info?.move_state == 1) {
                startFloatAdAnimation(
                    requireView().findViewById(R.id.float_ad_right_view),
                    it.info?.location_state == 0,
                    it.info?.speed_state == 0
                )
            }
        }

        // Reported after either branch, even when the list was empty and no image was loaded.
        ReportUtils.reportFloatSmallRedShow(4)
    }

    /**
     * Must run after the layout is inflated, because every lookup uses requireView().
     */
    private fun bindClickListeners() {

        requireView().findViewById<ImageView>(R.id.ic_back).setOnClickListener {
            router.back()
        }

        requireView().findViewById<ImageView>(R.id.ic_red_package).setOnClickListener {

            val urlParams = mapOf(
                "url" to AppEnvironment.taskUrl()
            )

            router.navigate("/module_task/page", urlParams)
        }

        // Every scroll step feeds its Y offset to updateToolbarAlpha, which fades the toolbar
        // background in.
        requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { _: NestedScrollView?, _, scrollY, _, _ ->
            updateToolbarAlpha(scrollY)
        }
    }

    /**
     * Renders from the fields, so it must run after onFragmentFirstVisible has applied its
     * fallbacks. It also registers the coin observer and starts the red-packet fetch, so it should
     * run only once per view.
     */
    private fun setupContent() {

        requireView().findViewById<TextView>(R.id.title).text = "$cityName 空气质量"

        requireView().findViewById<TextView>(R.id.air_quality_num).text = "$airQuality"

        // Map the AQI value onto the 270 degree arc
        val sweepAngle = when {
            // Three linear pieces: 0 to 200 maps to 0 to 180 degrees, 200 to 300 to 180 to 225,
            // and 300 to 500 to 225 to 270. For example, AQI 150 gives 135 degrees, and AQI 250
            // gives 180 + 2250/100 = 202, because the integer division drops the fraction.
            airQuality <= 200 -> 270f * airQuality / 300f
            airQuality <= 300 -> 180f + (airQuality - 200) * 45 / 100
            airQuality <= 500 -> 225f + (airQuality - 300) * 45 / 200
            else -> 270f
        }

        animateArc(sweepAngle)

        // The '#' at index 2 is a placeholder; the span over [2, 3) draws the icon in its place.
        // Without a context the '#' stays as text.
        val ssb = SpannableStringBuilder("空气#$airLevel")
        context?.let {
            ssb.setSpan(
                ImageSpan(it, R.drawable.ic_air_quality),
                2, 3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        requireView().findViewById<TextView>(R.id.tv_air_quality).text = ssb

        requireView().findViewById<TextView>(R.id.tv_air_quality).setBackgroundResource(WeatherResMapper.getAirQualityBackground(airLevel))

        requireView().findViewById<TextView>(R.id.air_quality_tips).text = when (airLevel) {
            "优" -> "空气很好，快去呼吸新鲜空气吧~"
            "良" -> "空气较好，易感人群应减少户外活动~"
            "中度" -> "中度污染，容易出现不适，尽量不外出~"
            "严重" -> "严重污染，症状强烈，请避免外出~"
            "轻度" -> "轻度污染，出门尽量佩戴口罩哦~"
            "重度" -> "严重污染，症状强烈，请避免外出~"
            "中度污染" -> "中度污染，容易出现不适，尽量不外出~"
            "严重污染" -> "严重污染，症状强烈，请避免外出~"
            "轻度污染" -> "轻度污染，出门尽量佩戴口罩哦~"
            "重度污染" -> "严重污染，症状强烈，请避免外出~"
            else -> "空气很好，快去呼吸新鲜空气吧~"
        }

        // Adds the two page entries that the adapter turns into the two tabs.
        for (i in 1..2) {
            vpDataList.add(SecondaryVpDataEntity(i, cityId, 1))
        }

        // setupWithViewPager builds its tabs from this adapter, so the adapter must be set first.
        requireView().findViewById<ViewPager>(R.id.air_quality_vp).adapter = WeatherAirPageAdapter(childFragmentManager, vpDataList)
        requireView().findViewById<ViewPager>(R.id.air_quality_vp).currentItem = 0
        requireView().findViewById<TabLayout>(R.id.tab_title).setupWithViewPager(requireView().findViewById(R.id.air_quality_vp))
        // Swaps the indicator drawable so the first tab and the second tab each get their own
        // selected shape.
        requireView().findViewById<TabLayout>(R.id.tab_title).addOnTabSelectedListener(object :
            TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab?.position == 0) requireView().findViewById<TabLayout>(R.id.tab_title).setSelectedTabIndicator(R.drawable.bg_tab_left_select)
                else requireView().findViewById<TabLayout>(R.id.tab_title).setSelectedTabIndicator(R.drawable.bg_tab_right_select)
            }
        })

        // Runs after setupWithViewPager, which replaces the tabs, so the labels set here are the
        // ones that stay.
        for (i in 0..1) {
            when (i) {
                0 -> requireView().findViewById<TabLayout>(R.id.tab_title).getTabAt(i)?.setText("48小时预报")
                else -> {
                    requireView().findViewById<TabLayout>(R.id.tab_title).getTabAt(i)?.setText("15天预报")
                }
            }
        }
        if (Constants.isAdHidden()) {
            requireView().findViewById<FrameLayout>(R.id.float_ad_left_view).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.float_ad_right_view).visibility = View.GONE
        }

        // Both float views start the same rewarded video with type 0, and they only do so once
        // redPackageList is set.
        requireView().findViewById<FrameLayout>(R.id.float_ad_left_view).setOnClickListener {
            if (redPackageList == null) {
                return@setOnClickListener
            }
            loadFloatRedAd(0)
            ReportUtils.reportFloatSmallRedClick(4)
        }
        requireView().findViewById<FrameLayout>(R.id.float_ad_right_view).setOnClickListener {
            if (redPackageList == null) {
                return@setOnClickListener
            }
            loadFloatRedAd(0)
            ReportUtils.reportFloatSmallRedClick(4)
        }
        // Any non-null coin result opens the exchange dialog with that coin and reports the coin
        // grant.
        viewModel.addFloatRedPackageCoinLiveData.observe(this) {
            if (it != null) {
                showExchangeDialog(it.coin)
                ReportUtils.reportFloatSmallRedGetCoin(4)
            }
        }
        observeFloatRedPackageList()
    }

    /**
     * Plays the tc_fuchuang2 rewarded video. When it returns early because of the unusual-config
     * check, no toast is shown and the float views stay visible.
     */
    private fun loadFloatRedAd(type: Int) {
        if (AdConfigManager.instance.hasUnusualConfig()) {
            return
        }
        ToastUtils.show("正在加载视频")
        Router.updateAdShowTime(System.currentTimeMillis())
        if (AdConfigManager.instance.hasAvailableStrategy("tc_fuchuang2")) {
            val adLiveData = AdViewFactory.instance.requestAd("tc_fuchuang2")
            if (adLiveData != null) {
                // The result is shown in the root ConstraintLayout, so the video covers the whole
                // page and not just frame_ad.
                adLiveData.observe(this) { result ->
                    if (result != null && result.isSuccess()) {
                        val parentAds = requireView().findViewById<ConstraintLayout>(R.id.layout)
                        AdViewPool.instance.showFromAdWorkInfo(result, parentAds)?.let { adView ->
                            adView
                                .onReward {
                                    view?.findViewById<FrameLayout>(R.id.float_ad_left_view)?.visibility = View.GONE
                                    view?.findViewById<FrameLayout>(R.id.float_ad_right_view)?.visibility = View.GONE
                                    // The coin comes from the first entry of the latest list, or 0
                                    // when the value is null or its list is null or empty. The 3
                                    // matches the one used to fetch the list.
                                    viewModel.addFloatRedPackage(
                                        0, 3,
                                        viewModel.floatRedPackageListLiveData.value?.list?.getOrNull(0)?.coin ?: 0
                                    )
                                    // Every caller passes 0, so every reward also reports video
                                    // success.
                                    if (type == 0) {
                                        ReportUtils.reportFloatSmallRedVideoSuccess(4)
                                    }
                                }
                            // A skip hides the float entries but claims no coin.
                            adView.onAdVideoSkip {
                                view?.findViewById<FrameLayout>(R.id.float_ad_left_view)?.visibility =
                                    View.GONE
                                view?.findViewById<FrameLayout>(R.id.float_ad_right_view)?.visibility =
                                    View.GONE
                            }
                        }
                    }
                }
            }
        } else {
            // With no strategy for the slot, the float entries are hidden so they cannot be tapped
            // again.
            view?.findViewById<FrameLayout>(R.id.float_ad_left_view)?.visibility = View.GONE
            view?.findViewById<FrameLayout>(R.id.float_ad_right_view)?.visibility = View.GONE
        }
    }

    /**
     * Starts the fetch, then observes. LiveData hands the latest value to a new observer, so a
     * result that arrives first is still delivered.
     */
    private fun observeFloatRedPackageList() {
        viewModel.getFloatRedPackage(3)
        viewModel.floatRedPackageListLiveData.observe(
            this,
            Observer {
                val info = it?.info
                // Any missing data, a status of 0, or hidden ads hides both float entries and the
                // wall ad, and leaves redPackageList unchanged.
                if (it == null || info == null || info.status == 0 || Constants.isAdHidden()) {
                    requireView().findViewById<FrameLayout>(R.id.float_ad_left_view).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.float_ad_right_view).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.float_tuia_ad).visibility = View.GONE
                    return@Observer
                }
                // Stored before rendering, so the click handlers work from here on.
                redPackageList = it
                if (info.tui_state == 1) {
                    requireView().findViewById<FrameLayout>(R.id.float_tuia_ad).visibility = View.VISIBLE

                    val typeIdxTuiA = 0
                    // The hash input mixes the time, the slot code and a random UUID. If hashing
                    // throws, a bare UUID is used, so a session id always exists.
                    val sessionId = try {
                        StringUtils.hash(System.currentTimeMillis().toString() + "tc_fuchuang1" + UUID.randomUUID().toString())
                    } catch (e: Exception) {
                        UUID.randomUUID().toString()
                    }
                    val script = AdConfigManager.instance.findScript("tc_fuchuang1", 21)
                    script?.let {
                        AdConfigManager.instance.logEntrance("tc_fuchuang1", typeIdxTuiA, sessionId)
                        AdConfigManager.instance.logApply("tc_fuchuang1", typeIdxTuiA, sessionId, 1)
                    }

                    // Falls back to position id 0 when there is no script, or when the script has
                    // no content or posid.
                    val posid = script?.run { contentObj?.posid?.toInt() ?: 0 } ?: 0

                    // The listener gets the same slot, index and session id as the entrance and
                    // apply logs, so its later logs use those same values.
                    requireView().findViewById<FoxWallView>(R.id.TMAw1).setAdListener(FoxWallAdListener("tc_fuchuang1", typeIdxTuiA, sessionId))
                    requireView().findViewById<FoxWallView>(R.id.TMAw1).loadAd(posid)
                } else {
                    requireView().findViewById<FrameLayout>(R.id.float_tuia_ad).visibility = View.GONE
                }

                // Only priority 0 shows a red packet; any other value hides both sides.
                if (info.priority == 0) {
                    val list = it.list
                    // A first entry whose is_get is 1 hides the entries; an empty list or any
                    // other value goes on to render.
                    if (!list.isNullOrEmpty() && list[0].is_get == 1) {
                        requireView().findViewById<FrameLayout>(R.id.float_ad_left_view).visibility = View.GONE
                        requireView().findViewById<FrameLayout>(R.id.float_ad_right_view).visibility = View.GONE
                    } else {
                        renderFloatRedPackage(it)
                    }
                } else {
                    requireView().findViewById<FrameLayout>(R.id.float_ad_left_view).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.float_ad_right_view).visibility = View.GONE
                }
            }
        )
    }

    /**
     * Public, but here it is only called from the scroll listener. It does nothing when the view
     * or the toolbar is gone.
     */
    fun updateToolbarAlpha(scrollY: Int) {
        //根据滚动距离修改导航栏透明度
        val toolbar: Toolbar? = view?.findViewById(R.id.toolbar)
        if (toolbar != null) {
            // The alpha grows over one toolbar height. For example, a 150 px toolbar at scrollY 75
            // gives 127.5, which becomes 127. A zero height gives Infinity, clamped to 255, or NaN
            // at scrollY 0, which toInt() turns into 0.
            val alpha = scrollY.toFloat() / toolbar.height * 255
            //设置最大值为255
            val newAlpha = if (alpha >= 255) 255f else alpha
            // Together with the line above, this clamps the value to the range 0 to 255 that
            // Drawable.alpha accepts.
            val finalAlpha = if (newAlpha <= 0) 0f else newAlpha
            //如果要为Toolbar的背景设置透明度
            toolbar.background?.mutate()?.alpha = finalAlpha.toInt()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_weather_air_quality, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the endlessly repeating float slide once the view is torn down.
        slideAnimatorSet?.cancel()
    }

    /**
     * Runs the setup once, on first visibility. The order matters: fields first, then fallbacks,
     * then setupContent, which reads them, then the listeners.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()

        // mutate() gives this toolbar its own drawable state, so setting alpha to 0 does not
        // change other users of the same resource.
        requireView().findViewById<Toolbar>(R.id.toolbar).background.mutate().alpha = 0

        cityName = arguments?.getString("city_name") ?: ""

        cityId = arguments?.getString("city_id") ?: ""

        // getInt returns 0 when the key is absent, so the elvis branch only covers null arguments.
        airQuality = arguments?.getInt("air_quality") ?: 0

        airLevel = arguments?.getString("air_level") ?: ""

        if (Constants.isAdHidden()) {
            requireView().findViewById<ImageView>(R.id.ic_red_package).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.frame_ad).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.ic_red_package).visibility = View.VISIBLE
            loadBannerAd()
        }

        // The stored city is "id#name". A string without '#' splits into one part and leaves both
        // fields unchanged.
        if (cityName.isEmpty()) {
            val cityInfo = Constants.getCity()
            val list = cityInfo.split("#")
            if (list.size > 1) {
                cityId = list[0]
                cityName = list[1]
            }
        }

        // An empty level replaces both the level and the number, even if a number argument was
        // passed.
        if (airLevel.isEmpty()) {
            airQuality = Constants.getAirQuality()
            airLevel = Constants.getAirLevel()
        }

        setupContent()
        bindClickListeners()
        viewModel.finishTask(16)
        // The observer is a shared object, and the fragment is its lifecycle owner.
        viewModel.taskFinishedLiveData.observe(this, TaskServiceObserver)
    }

    /**
     * A single shared observer. It refreshes tasks only for true, and does nothing when no
     * ITaskService is registered at the route.
     */
    object TaskServiceObserver : Observer<Boolean> {
        /**
         * Only true triggers the refresh; false and null are ignored.
         */
        override fun onChanged(t: Boolean?) {
            if (t == true) {
                (Router.getService("/task/service") as ITaskService).updateTaskState(false)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onPageStart in onResume, and both use the class's simple name as the page
        // key.
        MobclickAgent.onPageEnd(AirQualityFragment::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(AirQualityFragment::class.java.simpleName)
    }

    override fun onVisible() {
        super.onVisible()
        // Fires on every visibility change, not only the first, unlike the setup in
        // onFragmentFirstVisible.
        EventTracker.track(
            "user_action",
            listOf("null", "air_quality_show", "null", "null")
        )
        val inFront = "zl_c"
        BigDataReportV2.report(BigDataReportKey.WEATHER_EN.value, inFront)
    }

    /**
     * Maps wall-ad callbacks to AdConfigManager logs: exposure goes to logLoading, receive to
     * logApplySuccess, click to logClickBaidu, and load failure to logFail. The other callbacks
     * only write to Log.
     */
    class FoxWallAdListener(private val adCode: String, private val typeIdx: Int, private val sessionId: String) : FoxListener {

        override fun onAdActivityClose(s: String) {
            Log.d("TMAw1", "onAdActivityClose" + s)
        }

        override fun onAdClick() {
            Log.d("TMAw1", "onAdClick")
            ReportUtils.reportTuiaClick(4)
            // Uses the slot code, index and session id captured at construction, so these logs
            // carry the same values as the entrance and apply logs.
            AdConfigManager.instance.logClickBaidu(adCode, typeIdx, null, null, 21, sessionId, 1)
        }

        override fun onAdExposure() {
            Log.d("TMAw1", "onAdExposure")
            AdConfigManager.instance.logLoading(adCode, typeIdx, null, null, 21, sessionId, 1)
        }

        override fun onAdMessage(p0: MessageData?) {
            Log.d("TMAw1", "onAdMessage" + p0)
        }

        override fun onCloseClick() {
            Log.d("TMAw1", "onCloseClick")
        }

        override fun onFailedToReceiveAd(p0: Int, p1: String?) {
            Log.d("TMAw1", "onFailedToReceiveAd   "+p0+"    "+p1)
        }

        override fun onLoadFailed() {
            Log.d("TMAw1", "onLoadFailed")

            // Sends a fixed 404 code and message, because this callback carries no error details.
            AdConfigManager.instance.logFail(adCode, typeIdx, 404, "FoxWall onLoadFailed ", sessionId, 1)
        }

        override fun onReceiveAd() {
            Log.d("TMAw1", "onReceiveAd")
            ReportUtils.reportTuiaShow(4)
            AdConfigManager.instance.logApplySuccess(adCode, typeIdx, sessionId, 1)
        }
    }

}
