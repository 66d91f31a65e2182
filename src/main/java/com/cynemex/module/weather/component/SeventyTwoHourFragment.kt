/*
 * Shows a tabbed pager of daily weather pages for one city, together with several ad surfaces.
 * onFragmentFirstVisible reads the arguments, builds the pager and marks task 17 finished. Unless
 * ads are hidden it then sets up a bottom banner with a floating close control, and it requests
 * floating red-package data in every case. That data arrives through WeatherViewModel LiveData. It
 * decides whether a left or right floating coin view appears, whether the TMAw1 ad loads and
 * whether taps can start a rewarded video. A reward is claimed through the view model and ends in
 * the exchange dialog, while rateValue and floatRedPackageList gate the click handlers.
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.cynemex.module.weather.R
import com.cynemex.module.weather.adapter.Weather15PageAdapter
import com.cynemex.module.weather.data.AddCoin
import com.cynemex.module.weather.viewmodel.WeatherViewModel
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import com.umeng.analytics.MobclickAgent
import com.zm.common.BaseFragment
import com.zm.common.router.Router
import com.zm.common.util.ScreenUtils
import com.zm.common.util.StringUtils
import com.zm.common.util.ToastUtils
import com.zm.common.util.ViewUtils
import component.ExchangeDialog
import configs.Constants
import data.WeatherModel
import helpers.EventTracker
import kotlinx.android.synthetic.main.fragment_seventy_two.*
import kotlin.jvm.internal.Ref
import service.weather.FloatRedPackageList
import utils.RateUtil
import utils.ReportUtils
import java.util.UUID

@Route(path = "/module_weather/seventy_two")
class SeventyTwoHourFragment : BaseFragment() {

    var selectedIndex = 0
    var cityId = ""
    var cityName = ""

    /**
     * Replaced by Constants.weathers() on first visibility; each entry becomes one tab and one
     * pager page.
     */
    var weatherModels: List<WeatherModel> = arrayListOf()

    private val viewModel by lazy { ViewModelProviders.of(this).get(WeatherViewModel::class.java) }
    private var titleSpannable: SpannableStringBuilder? = null

    /**
     * Set only once a red-package response passes the status and ad-hidden checks; while it is
     * null, taps on the floating coin views do nothing.
     */
    private var floatRedPackageList: FloatRedPackageList? = null

    /**
     * Holds only the most recently started float animation so that onDestroyView can cancel it.
     */
    private var moveAnimatorSet: AnimatorSet? = null
    /**
     * Chance value from the banner's "rate" extend setting. -1 means it is unset or already used
     * up. error_click is shown only when the value is above 0, so 0 also keeps it hidden.
     */
    private var rateValue = -1

    /**
     * One dialog instance is reused for every coin award, which is why showExchangeDialog
     * dismisses it first if it is still added.
     */
    private var exchangeDialog = ExchangeDialog.newInstance()
    /**
     * Presence is checked on the activity's support manager, but the dialog is shown on
     * fragmentManager, and nothing happens when either is null. Because it is non-cancelable, back
     * presses and outside taps do not close it.
     */
    private fun showExchangeDialog(coin: Int,type:Int=0) {
        if (activity?.supportFragmentManager != null) {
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
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Missing arguments fall back to index 0 and empty strings.
        selectedIndex = arguments?.getInt("index") ?: 0
        cityId = arguments?.getString("city_id") ?: ""
        cityName = arguments?.getString("city_name") ?: ""

        weatherModels = Constants.weathers()

        if (weatherModels.isEmpty()) {
            router.back()
        }

        title.text = cityName
        // Without a city_id argument, the id comes from the stored city string: "abc#xyz" splits
        // into two parts and gives "abc", while a string with no "#" leaves cityId empty.
        if (cityId.isEmpty()) {
            val list = Constants.getCity().split("#")
            if (list.size > 1) {
                cityId = list[0]
            }
        }
        initViewPager()

        viewModel.finishTask(17)
        // TaskRefreshObserver is a single shared object, so every instance of this fragment
        // registers the same observer, each tied to its own lifecycle.
        viewModel.taskFinishedLiveData.observe(this, TaskRefreshObserver)

        // With ads hidden the bottom ad is never set up, so rateValue stays -1.
        if (Constants.isAdHidden()) {

            float_ad_left_view.visibility = View.GONE
            float_ad_right_view.visibility = View.GONE
            fl_bottom_ad.visibility = View.GONE
            error_click?.visibility = View.GONE

        } else {
            initBottomAd()
        }
        // Registered even when ads are hidden; error_click is gone then, and with rateValue at -1
        // a click would only hide it again.
        setErrorClickListener()

        // Both floating views start the same rewarded flow with from = 0, and they are ignored
        // until requestFloatRedPackage has stored an accepted response.
        float_ad_left_view.setOnClickListener {
            if (floatRedPackageList == null) {
                return@setOnClickListener
            }
            loadFloatRedAd(0)
            ReportUtils.reportFloatSmallRedClick(2)
        }
        float_ad_right_view.setOnClickListener {
            if (floatRedPackageList == null) {
                return@setOnClickListener
            }
            loadFloatRedAd(0)
            ReportUtils.reportFloatSmallRedClick(2)
        }
        // Receives the coin result of addFloatRedPackage, which loadFloatRedAd calls after a
        // reward, and shows it in the exchange dialog.
        viewModel.addFloatRedPackageCoinLiveData.observe(this, Observer<AddCoin> {
            if (it != null) {
                showExchangeDialog(it.coin)
                ReportUtils.reportFloatSmallRedGetCoin(2)
            }
        })
        requestFloatRedPackage()
    }

    private fun setErrorClickListener(){
        // A click has three outcomes. With rateValue below 0 it just hides the lantern and itself.
        // When RateUtil.calculation(rateValue) passes and tc_close_video2 has a strategy, it plays
        // a rewarded video. Otherwise it records a close and hides both.
        error_click?.setOnClickListener {
            if (rateValue < 0) {
                lantern_lay?.isGone = true
                error_click?.isGone = true
                return@setOnClickListener
            }
            val isClickOn = AdConfigManager.instance.hasAvailableStrategy("tc_close_video2")
            if (RateUtil.calculation(rateValue) && isClickOn) {//视频点击
                EventTracker.track(
                    "user_action", listOf(
                        "xuanfu_adtype",
                        "wudian_video_click",
                        "null",
                        "null",
                        "tc_listxuanfu_banner2"
                    )
                )
                BigDataReportV2.report(BigDataReportKey.FLOAT_LAYER_EN.value, "vd_c")
                // Cleared before the video loads, so any later click takes the early hide-only
                // path.
                rateValue = -1
                if (AdConfigManager.instance.hasAvailableStrategy("tc_close_video2")) {
                    AdViewFactory.requestAd("tc_close_video2")?.let {
                        it.observe(this, Observer {
                            if (it != null && it.isSuccess()) {
                                AdViewPool.instance.showFromAdWorkInfo(
                                    it,
                                    layout
                                )?.onReward {
                                    // Only a reward hides the lantern here; without a reward
                                    // callback the views stay as they are.
                                    lantern_lay?.isGone = true
                                    error_click?.isGone = true
                                }
                            }
                        })
                    }
                } else {
                    lantern_lay?.isGone = true
                    error_click?.isGone = true
                }
            } else {
                EventTracker.track(
                    "user_action", listOf(
                        "xuanfu_adtype",
                        "wudian_pop_close_click",
                        "null",
                        "null",
                        "tc_listxuanfu_banner2"
                    )
                )
                BigDataReportV2.report(BigDataReportKey.FLOAT_LAYER_EN.value, "zs_c")
                lantern_lay?.isGone = true
                error_click?.isGone = true
            }
        }
    }

    private fun initBottomAd() {

        // Rounds the banner container corners with a 6 dp radius converted to pixels.
        ViewUtils.setRoundRadius(
            fl_bottom_ad, ScreenUtils.dp2px(6f).toInt()
        )

        val manager = AdConfigManager.instance
        val rate = manager.getExtendValue("tc_listxuanfu_banner2", "rate")
        // Read before the hasUnusualConfig check, so rateValue is set even when no banner is
        // requested; a missing or empty value gives -1.
        rateValue = if (rate != null && rate.isNotEmpty()) rate.toInt() else -1
        if (manager.hasUnusualConfig()) return
        if (manager.hasAvailableStrategy("tc_listxuanfu_banner2")) {
            val liveData = AdViewFactory.requestAd("tc_listxuanfu_banner2")
            if (liveData != null) {
                liveData.observe(this, androidx.lifecycle.Observer {
                    if (it != null && it.isSuccess()) {
                        // The banner goes into fl_bottom_ad. The lantern and error_click appear
                        // only from onAdShow, and a no-ad or close callback hides them again.
                        val adView = AdViewPool.instance.showFromAdWorkInfo(it, fl_bottom_ad)
                        adView?.onAdShow {
                            EventTracker.track(
                                "user_action", listOf(
                                    "xuanfu_adtype",
                                    "float_banner_show",
                                    "null",
                                    "null"
                                )
                            )
                            BigDataReportV2.report(
                                BigDataReportKey.FLOAT_LAYER_EN.value,
                                "xf_s"
                            )
                            lantern_lay?.startMove()
                            lantern_lay?.isVisible = true
                            // With a rate of 0 or -1 the close control stays hidden while the
                            // lantern shows.
                            error_click?.isVisible = rateValue > 0
                        }
                        adView?.onNoAD {
                            lantern_lay?.isVisible = false
                            error_click?.isVisible = false
                        }
                        adView?.onAdClose {
                            lantern_lay?.isVisible = false
                            error_click?.isVisible = false
                        }
                    }
                })
            } else {
                // The factory returned no LiveData, so both controls stay hidden, as they do when
                // no strategy exists.
                lantern_lay?.isVisible = false
                error_click?.isVisible = false
            }

        } else {
            lantern_lay?.isVisible = false
            error_click?.isVisible = false
        }
    }

    private fun initViewPager() {

        viewPager.adapter =
            Weather15PageAdapter(childFragmentManager, cityId, weatherModels)
        // Jumps to the requested day without a scroll animation.
        viewPager.setCurrentItem(selectedIndex, false)
        viewPager.offscreenPageLimit = 1
        tab_layout.setupWithViewPager(viewPager)
        var index = 0
        // setupWithViewPager creates the tabs from the adapter, so tab i is retitled from
        // weatherModels[i] as week and date on two lines. When getTabAt returns null, that title
        // is skipped.
        for (weatherModel in weatherModels) {
            if (index < 0) {
                throw ArithmeticException("Index overflow has happened.");
            }
            val title = weatherModel.getWeek() + "\n" + weatherModel.getDate()
            tab_layout.getTabAt(index)?.text = title
            index++
        }

        tab_layout.addOnTabSelectedListener(TabSelectedListener())

        ic_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                router.back()
            }
        })
    }

    private fun loadFloatRedAd(from: Int) {
        // Returns before the toast and the timestamp when the config is marked unusual, so a tap
        // then has no visible effect.
        if (AdConfigManager.instance.hasUnusualConfig()) return
        ToastUtils.show("正在加载视频")
        Router.updateAdShowTime(System.currentTimeMillis())
        if (AdConfigManager.instance.hasAvailableStrategy("tc_fuchuang2")) {
            AdViewFactory.requestAd("tc_fuchuang2")?.let {
                it.observe(this, androidx.lifecycle.Observer {
                    if (it != null && it.isSuccess()) {
                        // The video is shown in the root layout. A reward hides both coin views
                        // and claims the first package's coin, or 0 if the list is empty or not
                        // yet loaded.
                        val adView = AdViewPool.instance.showFromAdWorkInfo(it, layout)
                        adView?.onReward {
                            float_ad_left_view?.visibility = View.GONE
                            float_ad_right_view?.visibility = View.GONE

                            val frp = viewModel.floatRedPackageListLiveData.value?.list?.getOrNull(0)
                            val coin = frp?.coin ?: 0

                            // The claim's result comes back through
                            // addFloatRedPackageCoinLiveData, observed in onFragmentFirstVisible,
                            // which opens the exchange dialog.
                            viewModel.addFloatRedPackage(0, 1, coin)
                            if (from == 0) {
                                ReportUtils.reportFloatSmallRedVideoSuccess(2)
                            }
                        }
                        // A skipped video also hides the coin views but claims nothing.
                        adView?.onAdVideoSkip {
                            float_ad_left_view?.visibility = View.GONE
                            float_ad_right_view?.visibility = View.GONE
                        }
                    }
                })
            }
        } else {
            float_ad_left_view?.visibility = View.GONE
            float_ad_right_view?.visibility = View.GONE
        }
    }

    private fun requestFloatRedPackage() {

        // Starts the fetch before observing; the observer handles the result whenever the LiveData
        // delivers it.
        viewModel.getFloatRedPackage(1)
        viewModel.floatRedPackageListLiveData.observe(this, Observer { list ->
            val entity = list?.info
            // Null info, status 0 or hidden ads hide all three floating surfaces and return before
            // floatRedPackageList is stored, which keeps taps on the coin views disabled.
            if (entity == null || entity.status == 0 || Constants.isAdHidden()) {
                float_ad_left_view.visibility = View.GONE
                float_ad_right_view.visibility = View.GONE
                float_tuia_ad.visibility = View.GONE
                return@Observer
            }
            this.floatRedPackageList = list

            // tui_state 1 loads the TMAw1 ad regardless of the priority and is_get checks below.
            if (entity.tui_state == 1) {
                float_tuia_ad.visibility = View.VISIBLE
                // sessionId starts at 0 and the same Ref is handed to FoxAdListener, so the logs
                // here and its later callbacks read whatever value it holds.
                val sessionId = Ref.IntRef()
                sessionId.element = 0
                var uuid = ""
                // The session string is a hash of the time, the slot key and a random UUID; if
                // hashing throws, a plain random UUID is used instead.
                try {
                    uuid = StringUtils.hash(
                        System.currentTimeMillis().toString() + "tc_fuchuang1" +
                                UUID.randomUUID().toString()
                    )
                } catch (e: Exception) {
                    uuid = UUID.randomUUID().toString()
                }
                // Without a script from findScript nothing is logged and posid is 0. A script that
                // has no posid still logs entrance and apply but also gives 0.
                val posid: Int = AdConfigManager.instance.findScript(
                    "tc_fuchuang1", 21
                )?.let {
                    AdConfigManager.instance.logEntrance(
                        "tc_fuchuang1",
                        sessionId.element,
                        uuid
                    )
                    AdConfigManager.instance.logApply(
                        "tc_fuchuang1",
                        sessionId.element,
                        uuid,
                        1
                    )

                    it.contentObj?.posid?.toInt()
                } ?: 0
                TMAw1.setAdListener(FoxAdListener("tc_fuchuang1", sessionId, uuid))
                TMAw1.loadAd(posid)
            } else {
                float_tuia_ad.visibility = View.GONE
            }

            // Any non-zero priority suppresses the coin views, even after the TMAw1 ad above has
            // been started.
            if (entity.priority != 0) {
                float_ad_left_view.visibility = View.GONE
                float_ad_right_view.visibility = View.GONE
                return@Observer
            }

            val floatRedPackageList = list.list
            // An already collected first entry (is_get() == 1) hides the coin views. An empty list
            // still goes on to showFloatRedPackage, which then shows a view with no image or coin
            // text.
            if (!floatRedPackageList.isNullOrEmpty() && floatRedPackageList[0].is_get() == 1) {
                float_ad_left_view.visibility = View.GONE
                float_ad_right_view.visibility = View.GONE
                return@Observer
            }

            showFloatRedPackage(list)
        })
    }

    private fun showFloatRedPackage(entity: FloatRedPackageList) {
        val context = context ?: return
        // A location_state other than 0, including a missing info, selects the right view, and 0
        // selects the left one.
        if (entity.info?.location_state != 0) {

            float_ad_right_view.visibility = View.VISIBLE
            if (!entity.list.isNullOrEmpty()) {
                // GIF detection checks both the full URL and the part before "?", so "a.gif?w=1"
                // becomes "a.gif" and loads as a GIF.
                val imgUrlSuffix = entity.list?.get(0)?.img?.split("?")?.get(0)
                if (entity.list?.get(0)?.img?.endsWith(".gif", true) == true ||
                    imgUrlSuffix?.endsWith(".gif", true) == true
                ) {
                    Glide.with(context).asGif()
                        .load(entity.list?.get(0)?.img)
                        .into(float_ad_right_img)
                } else {
                    Glide.with(context)
                        .load(entity.list?.get(0)?.img)
                        .into(float_ad_right_img)
                }

                float_ad_right_tv.text = entity.list?.get(0)?.coin?.toString()
            }

            // Only move_state 1 animates. The flag passed is location_state == 0, so the right
            // view moves leftwards and the left view rightwards, and speed_state 0 picks the
            // slower 8000 ms cycle.
            if (entity.info?.move_state==1) {

                animateFloatView(
                        float_ad_right_view,
                        entity.info?.location_state == 0,
                        entity.info?.speed_state == 0
                       )
            }

        } else {

            float_ad_left_view.visibility = View.VISIBLE
            if (!entity.list.isNullOrEmpty()) {
                val imgUrlSuffix = entity.list?.get(0)?.img?.split("?")?.get(0)
                if (entity.list?.get(0)?.img?.endsWith(".gif", true) == true ||
                    imgUrlSuffix?.endsWith(".gif", true) == true
                ) {
                    Glide.with(context).asGif()
                        .load(entity.list?.get(0)?.img)
                        .into(float_ad_left_img)
                } else {
                    Glide.with(context)
                        .load(entity.list?.get(0)?.img)
                        .into(float_ad_left_img)
                }

                float_ad_left_tv.text = entity.list?.get(0)?.coin?.toString()
            }

            if (entity.info?.move_state==1) {
                animateFloatView(
                        float_ad_left_view,
                        entity.info?.location_state == 0,
                        entity.info?.speed_state == 0
                       )
            }
        }
        // Counted on every call, whether or not a list entry was shown.
        ReportUtils.reportFloatSmallRedShow(2)
    }

    private fun animateFloatView(
        view: View,
        isLeft: Boolean,
        isSlowMove: Boolean,
        delay: Int = 1000
    ) {
        // translationX runs 0 → edge → 0, where edge is the screen width minus dp_53, positive for
        // moving right and negative for moving left. On a 1080 px screen with dp_53 at 159 px, the
        // left view travels to 921 px. REVERSE with INFINITE repeats this until cancelled, after
        // the start delay of 1000 ms by default.
        val moveAnimationList = ArrayList<ObjectAnimator>()
        var moveAnimation = ObjectAnimator.ofPropertyValuesHolder(
            view, PropertyValuesHolder.ofFloat(
                "translationX", 0f, if (isLeft) {
                    val displayMetrics = resources.displayMetrics
                    displayMetrics.widthPixels - resources.getDimension(R.dimen.dp_53)
                } else {

                    val displayMetrics = resources.displayMetrics
                    -displayMetrics.widthPixels + resources.getDimension(R.dimen.dp_53)
                }, 0f
            )
        )
        moveAnimation.duration = if (isSlowMove) 8000 else 5000
        moveAnimation.repeatCount = ValueAnimator.INFINITE
        moveAnimation.repeatMode = ValueAnimator.REVERSE
        moveAnimation.startDelay = delay.toLong()
        moveAnimationList.add(moveAnimation)


        // Replaces any earlier set reference without cancelling that set.
        moveAnimatorSet = AnimatorSet().apply {
            playTogether(
                moveAnimationList.toList()
            )
        }
        moveAnimatorSet?.start()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onPageStart in onResume so page time is counted only while the fragment is
        // resumed.
        MobclickAgent.onPageEnd(SeventyTwoHourFragment::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(SeventyTwoHourFragment::class.java.simpleName)
    }

    override fun onVisible() {
        super.onVisible()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_seventy_two, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the infinitely repeating animator, which would otherwise keep running after the
        // view is torn down.
        moveAnimatorSet?.cancel()
    }

}
