/*
 * Screen for managing the user's cities: it lists cities already added, lets the user search or
 * tap a hot city to add one, delete one or jump back to one, and also hosts a banner ad and a
 * floating reward icon. On first visibility, setupListeners wires the views and observers, and
 * then loadCityData restores the added list from shared preferences under "city_list_data", seeds
 * the hot list and asks CityViewModel for more hot cities. Click handlers write selectedIndex,
 * selectedCityCode and selectedCityName before calling addCity or deleteCity. The addResult and
 * deleteResult observers read those fields back, post an UpdateCityData on "add_delete_city_info"
 * (kind 0 after an add, 1 after a delete, 2 when an already added city is chosen), change
 * addedCities and write the list back to preferences. Search typing is debounced through
 * CityManageHandler. A rewarded video started from the floating icon requests coins, which come
 * back as an ExchangeDialog.
 */
package com.cynemex.module.weather.component

import ad.AdViewFactory
import ad.AdViewPool
import ad.repository.AdConfigManager
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cynemex.module.weather.R
import com.cynemex.module.weather.adapter.AddedCityAdapter
import com.cynemex.module.weather.adapter.HotCityAdapter
import com.cynemex.module.weather.adapter.SearchCityAdapter
import com.cynemex.module.weather.data.HotCityListEntity
import com.cynemex.module.weather.data.UpdateCityData
import com.cynemex.module.weather.utils.ClickThrottle
import com.cynemex.module.weather.view.FitSystemLinearLayout
import com.cynemex.module.weather.viewmodel.CityViewModel
import com.cynemex.module.weather.viewmodel.WeatherViewModel
import com.mediamain.android.view.FoxWallView
import com.mediamain.android.view.bean.MessageData
import com.mediamain.android.view.interfaces.FoxListener
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.router.Router
import com.zm.common.util.Logger
import com.zm.common.util.StringUtils
import com.zm.common.util.ToastUtils
import component.ExchangeDialog
import configs.Constants
import data.CityListEntity
import helpers.EventTracker
import java.io.IOException
import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.util.UUID
import service.weather.FloatRedPackageList
import utils.CitySearchUtil
import utils.ReportUtils

@Route(path = "/module_weather/city_manage")
class CityManageFragment() : BaseFragment() {


    /**
     * Position in addedCities of the city last deleted or jumped to; written by click handlers and
     * read by the deleteResult observer and every UpdateCityData post, and left unchanged when a
     * new city is added.
     */
    private var selectedIndex = 0
    /**
     * Created only in setupHotCityList, so code that can run earlier must check isInitialized
     * first.
     */
    private lateinit var hotCityAdapter: HotCityAdapter
    /**
     * Last float package that had info and an active status; stays null until then, and the icon
     * click handlers ignore taps while it is null.
     */
    private var floatRedPackageList: FloatRedPackageList? = null

    /**
     * Kept so onDestroyView can cancel the infinitely repeating slide animation.
     */
    private var animatorSet: AnimatorSet? = null

    /**
     * loadCityData replaces this reference with the parsed preferences list, so the adapter built
     * below still holds the initial empty list until setupAddedCityList calls setNewData.
     */
    private var addedCities: ArrayList<CityListEntity> = arrayListOf() //已添加城市列表数据
    private var hotCities: ArrayList<HotCityListEntity> = arrayListOf() //热门城市列表数据
    /**
     * Each entry is a map with "cityCode" and "cityName" keys, or a single "result" key when a
     * search matched nothing.
     */
    private var searchResults: ArrayList<Map<String, String>> = arrayListOf() //搜索城市列表数据

    //已添加城市适配器
    private val addedCityAdapter = AddedCityAdapter(R.layout.item_added_city, addedCities)

    //搜索城市适配器
    private val searchCityAdapter = SearchCityAdapter(R.layout.item_serch_city, searchResults)
    private var selectedCityCode: String = ""
    private var selectedCityName: String = ""
    private val gson = Gson()

    /**
     * Delivers the delayed search messages; it holds the fragment only weakly.
     */
    private val handler: CityManageHandler = CityManageHandler(this)

    /**
     * Both view models are scoped to this fragment, so their LiveData lives as long as the
     * fragment does.
     */
    private val cityViewModel: CityViewModel by lazy {
        ViewModelProviders.of(this)[CityViewModel::class.java]
    }
    private val weatherViewModel: WeatherViewModel by lazy {
        ViewModelProviders.of(this)[WeatherViewModel::class.java]
    }

    /**
     * One dialog instance is reused for every reward; showExchangeDialog dismisses it first if it
     * is already shown.
     */
    private val exchangeDialog: ExchangeDialog = ExchangeDialog.newInstance()

    companion object {
        // Message code used both to post a pending search and to cancel it on the next edit.
        const val SEARCH_MESSAGE_WHAT: Int = 100
    }

    /**
     * Listeners and observers are set up before loadCityData, and the banner is requested only
     * when ads are not hidden.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        setupListeners()
        loadCityData()

        if (!Constants.isAdHidden()) {
            initBannerAd()
        }
    }

    /**
     * Runs on every visibility change, so the show events are reported each time the page comes
     * back, not only the first time.
     */
    override fun onVisible() {
        super.onVisible()
        EventTracker.track("user_action", listOf("null", "city_manager_show", "null", "null"))

        //打点：城市管理页显示
        BigDataReportV2.report(BigDataReportKey.WEATHER_EN.value, "cs_s")
    }

    /**
     * Requests the "tc_city_banner1" banner into fl_ad; the container is hidden when no strategy
     * exists, when the request returns null, or when the ad later closes or reports no fill.
     */
    private fun initBannerAd() {
        Router.updateAdShowTime(System.currentTimeMillis())
        // 查找站点配置的广告策略
        if (AdConfigManager.instance.hasAvailableStrategy("tc_city_banner1")) {
            val adCache = AdViewFactory.instance.requestAd("tc_city_banner1")
            // Unsuccessful results are ignored, so the container keeps whatever visibility
            // setupListeners gave it.
            adCache?.observe(this, Observer { it ->
                if (it != null && it.isSuccess()) {
                    val view = AdViewPool.instance.showFromAdWorkInfo(it, requireView().findViewById<FrameLayout>(R.id.fl_ad))
                    view?.onAdClose {
                        // Uses the nullable view because the close callback can fire after this
                        // fragment's view is gone.
                        this@CityManageFragment.view?.findViewById<FrameLayout>(R.id.fl_ad)?.visibility = View.GONE
                    }
                    view?.onNoAD {
                        this@CityManageFragment.view?.findViewById<FrameLayout>(R.id.fl_ad)?.visibility = View.GONE
                    }

                }
            })
            if (null == adCache) {
                requireView().findViewById<FrameLayout>(R.id.fl_ad).visibility = View.GONE
                Logger.tag("tc_city_banner1").d("ssp = null")
            }
        } else {

            requireView().findViewById<FrameLayout>(R.id.fl_ad).visibility = View.GONE
        }
    }

    /**
     * Shows the left icon when location_state is 0 and the right icon otherwise, filling it with
     * the first list item's image and coin count; it returns early when the fragment is detached
     * and context is null.
     */
    private fun renderFloatRedPackage(entity: FloatRedPackageList) {
        val context = context ?: return

        //移动位置
        if (entity.info?.location_state == 0) {
            //左侧移动
            requireView().findViewById<FrameLayout>(R.id.float_ad_left_view).visibility = View.VISIBLE
            entity.list?.let {
                if (it.isNotEmpty()) {

                    // Drops any query string so a GIF is still detected, e.g. "x/a.gif?v=2"
                    // becomes "x/a.gif" even though the full URL does not end in ".gif".
                    val _url = it[0].img.split("?")[0]

                    if (it[0].img.endsWith(".gif", true) || _url.endsWith(".gif", true)) {

                        Glide.with(context).asGif().load(it[0].img).into(requireView().findViewById<ImageView>(R.id.float_ad_left_img))
                    } else {
                        Glide.with(context).load(it[0].img).into(requireView().findViewById<ImageView>(R.id.float_ad_left_img))

                    }
                    requireView().findViewById<TextView>(R.id.float_ad_left_tv).text = it[0].coin.toString()

                }
            }
            // The icon slides only when move_state is 1; speed_state 0 selects the slow duration.
            if (entity.info?.move_state == 1) {
                startSlideAnimation(
                    requireView().findViewById(R.id.float_ad_left_view),
                    entity.info?.location_state == 0,
                    entity.info?.speed_state == 0
                )
            }


        } else {
            requireView().findViewById<FrameLayout>(R.id.float_ad_right_view).visibility = View.VISIBLE
            entity.list?.let {
                if (it.isNotEmpty()) {
                    val _url = it[0].img.split("?")[0]

                    if (it[0].img.endsWith(".gif", true) || _url.endsWith(".gif", true)) {

                        Glide.with(context).asGif().load(it[0].img).into(requireView().findViewById<ImageView>(R.id.float_ad_right_img))
                    } else {
                        Glide.with(context).load(it[0].img).into(requireView().findViewById<ImageView>(R.id.float_ad_right_img))

                    }
                    requireView().findViewById<TextView>(R.id.float_ad_right_tv).text = it[0].coin.toString()
                }
            }
            if (entity.info?.move_state == 1) {
                startSlideAnimation(
                    requireView().findViewById(R.id.float_ad_right_view),
                    entity.info?.location_state == 0,
                    entity.info?.speed_state == 0
                )
            }
        }





        ReportUtils.reportFloatSmallRedShow(3)

    }

    /**
     * 滑动动画
     * @param view 需要按照据滑动的view
     * @param left 是否是左侧(true,左侧,false,右侧)
     * @param slow 是否是慢速(true,是,false,不是)
     * @param delay 延时出现时间
     */
    private fun startSlideAnimation(
        view: View,
        left: Boolean,
        slow: Boolean,
        delay: Int = 1000
    ) {
        // Distance to the opposite edge, keeping the icon width in view: with a 1080 px screen and
        // dp_53 resolving to 159 px, the left icon moves +921 px and the right icon moves -921 px.
        val translationX: Float = if (left) {

            resources.displayMetrics.widthPixels - resources.getDimension(com.cynemex.module.weather.R.dimen.dp_53)
        } else {
            -resources.displayMetrics.widthPixels.toFloat() + resources.getDimension(com.cynemex.module.weather.R.dimen.dp_53)
        }

        val animatorList = ArrayList<ObjectAnimator>()

        // Each pass goes 0 → target → 0 and then reverses forever; a pass lasts 8000 ms when slow
        // and 5000 ms otherwise.
        val pvhLeft = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat("translationX", 0f, translationX, 0f)
        ).apply {
            duration = if (slow) 8000 else 5000
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
        }


        animatorList.add(pvhLeft)


        // Replaces the stored set with the new one, which starts after delay milliseconds (1000 by
        // default).
        animatorSet = AnimatorSet().apply {
            playTogether(animatorList as Collection<Animator>?)
            startDelay = delay.toLong()
            start()
        }
    }


    /*
     * 加载页面展示所需数据
     */
    private fun loadCityData() {
        // The location city string is split on "#" and used only when it yields exactly two parts;
        // e.g. "a#b" adds one entry built from "a" and "b", while "a" or "a#b#c" adds nothing.
        val hotCityList = Constants.getLocationCity()
        if (hotCityList.isNotEmpty()) {
            //解析热门城市字符串并添加到热门城市列表数据集合
            val hotCity = hotCityList.split("#")
            if (hotCity.size == 2) hotCities.add(HotCityListEntity(hotCity[0], hotCity[1]))
        }
        //从SharedPreferences恢复已添加城市数据列表
        val citySPData = Kue.instance.sharedPreferences.getString("city_list_data", "") // 获取本地已添加城市数据

        // With nothing stored, the added list is never bound; otherwise the parsed list replaces
        // addedCities and is then bound to rv_city.
        if (!citySPData.isNullOrEmpty()) {
            val type: Type = object : TypeToken<List<CityListEntity?>?>() {}.getType()
            addedCities = gson.fromJson(citySPData, type)
            setupAddedCityList()
        }
        //请求热门城市列表数据
        cityViewModel.fetchHotCityList()
        //监听热门城市列表数据变化，并添加到热门城市列表
        cityViewModel.hotCityList.observe(this, Observer { newData ->
            hotCities.addAll(newData)
            // the list may already show (the search was opened before the answer came)
            if (::hotCityAdapter.isInitialized) hotCityAdapter.notifyDataSetChanged()
        })
        //添加城市数据成功回调
        cityViewModel.addResult.observe(this, Observer { result ->
            weatherViewModel.finishTask(15)
            LiveEventBus.get("add_delete_city_info", UpdateCityData::class.java).post(
                UpdateCityData(
                    0,
                    selectedIndex,
                    selectedCityCode,
                    selectedCityName
                )
            )
            addedCities!!.add(
                CityListEntity(city_id = selectedCityCode, city_name = selectedCityName)
            )
            Kue.instance.sharedPreferences.edit {
                putString("city_list_data", gson.toJson(addedCities))
            }
            router.back()

        })
        // TaskStateObserver reacts only to true values.
        weatherViewModel?.taskFinishedLiveData?.observe(this, TaskStateObserver)

        //删除城市数据成功回调
        cityViewModel.deleteResult.observe(this, Observer { result ->
            if (addedCities!!.size <= selectedIndex) return@Observer
            LiveEventBus.get("add_delete_city_info", UpdateCityData::class.java).post(
                UpdateCityData(
                    1,
                    selectedIndex,
                    selectedCityCode,
                    selectedCityName
                )
            )
            addedCities!!.removeAt(selectedIndex)
            addedCityAdapter.notifyItemRemoved(selectedIndex)
            Kue.instance.sharedPreferences.edit {
                putString("city_list_data", gson.toJson(addedCities))
            }
        })
    }


    /*
    设置事件监听器
     */
    private fun setupListeners() {

        // Sets the banner container's starting visibility; initBannerAd may hide it again
        // afterwards.
        if (Constants.isAdHidden()) {
            requireView().findViewById<FrameLayout>(R.id.fl_ad).setVisibility(View.GONE)
        } else {
            requireView().findViewById<FrameLayout>(R.id.fl_ad).setVisibility(View.VISIBLE)
        }


        //点击返回按钮
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            router.back()
        }
        //点击搜索城市触发搜索布局显示
        requireView().findViewById<LinearLayout>(R.id.search_view).setOnClickListener {
            requireView().findViewById<FitSystemLinearLayout>(R.id.ll_search2).visibility= View.VISIBLE
            requireView().findViewById<NestedScrollView>(R.id.sv_content).visibility = View.GONE
            requireView().findViewById<EditText>(R.id.et_serch2).requestFocus()
        }

        //城市搜索输入框焦点改变
        requireView().findViewById<EditText>(R.id.et_serch2).setOnFocusChangeListener { it, hasFocus ->
            if (hasFocus && TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_serch2).text)) {
                //渲染热门城市列表
            setupHotCityList()
            }
        }
        //城市搜索输入框改变监听
        requireView().findViewById<EditText>(R.id.et_serch2).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
            }

            // Each edit cancels the pending search, so fast typing of "ab" yields one search for
            // "ab" 500 ms after the last key; an empty box shows hot cities instead.
            override fun afterTextChanged(s: Editable?) {
                handler.removeMessages(SEARCH_MESSAGE_WHAT)
                //城市搜索输入框为空则展示热门城市列表
                if (TextUtils.isEmpty(s.toString())) {
                    setupHotCityList()
                } else {
                    //延迟进行城市搜索
                    handler.sendMessageDelayed(
                        handler.obtainMessage(
                            SEARCH_MESSAGE_WHAT,
                            s.toString()
                        ),
                        500
                    )
                }
            }
        })
        // A tap on a city that is already added posts kind 2 with its index and goes back;
        // otherwise addCity runs and the addResult observer finishes the work.
        searchCityAdapter.setOnItemClickListener { adapter, view, position ->
            if (!ClickThrottle.isIntervalElapsed()) {
                return@setOnItemClickListener
            }
            //搜索城市列表点击
            selectedCityCode = searchResults[position]["cityCode"].orEmpty()
            selectedCityName = searchResults[position]["cityName"].orEmpty()
            // The labeled return inside this run leaves the whole click listener, so addCity is
            // skipped once a match is found.
            run {
                addedCities.forEachIndexed { index, entity ->
                    if (entity.city_id == selectedCityCode) {
                        selectedIndex = index
                        LiveEventBus.get("add_delete_city_info", UpdateCityData::class.java).post(
                            UpdateCityData(
                                2,
                                selectedIndex,
                                selectedCityCode,
                                selectedCityName
                            )
                        )
                        router.back()

                        return@setOnItemClickListener
                    }
                }
            }


            // The "result" row has no "cityCode" key, so orEmpty yields "" and tapping it adds
            // nothing.
            if (selectedCityCode.isNotEmpty()) {
                cityViewModel.addCity(selectedCityCode)
            }

        }
        // Clearing the text fires afterTextChanged with an empty value, which rebuilds the hot
        // list before the panel is hidden.
        requireView().findViewById<ImageView>(R.id.iv_clear2).setOnClickListener {
            //清除城市搜索输入框内容，隐藏搜索视图，展示主视图，关闭软键盘
            requireView().findViewById<EditText>(R.id.et_serch2).text.clear()
            requireView().findViewById<EditText>(R.id.et_serch2).clearFocus()
            closeSoftInput()
            requireView().findViewById<FitSystemLinearLayout>(R.id.ll_search2).visibility= View.GONE
            requireView().findViewById<NestedScrollView>(R.id.sv_content).visibility = View.VISIBLE

        }

        if (Constants.isAdHidden()) {
            requireView().findViewById<FrameLayout>(R.id.float_ad_left_view).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.float_ad_right_view).visibility = View.GONE
        }
        //点击浮窗左侧广告
        requireView().findViewById<FrameLayout>(R.id.float_ad_left_view).setOnClickListener {
            if (floatRedPackageList == null) {
                return@setOnClickListener
            }
            loadFloatRedAd(0)

            //报点-红包浮标点击
            ReportUtils.reportFloatSmallRedClick(3)
        }
        //点击浮窗右侧广告
        requireView().findViewById<FrameLayout>(R.id.float_ad_right_view).setOnClickListener {
            if (floatRedPackageList == null) {
                return@setOnClickListener
            }
            loadFloatRedAd(0)

            //报点-红包浮标点击
            ReportUtils.reportFloatSmallRedClick(3)
        }
        //浮窗广告领取奖励金币回调
        weatherViewModel.addFloatRedPackageCoinLiveData.observe(
            this,
            Observer { addFloatRedPackageCoinEntity ->
                addFloatRedPackageCoinEntity?.let {
                    showExchangeDialog(it.coin)

                    ReportUtils.reportFloatSmallRedGetCoin(3)
                }
            })

        observeFloatRedPackage()


    }


    /**
     * Does nothing without an activity; an already added dialog is dismissed before show, because
     * showing an added DialogFragment again throws IllegalStateException.
     */
    private fun showExchangeDialog(coin: Int, type: Int = 0) {
        if (activity?.supportFragmentManager == null) return
        if (exchangeDialog.isAdded) {
            exchangeDialog.dismissAllowingStateLoss()
        }
        exchangeDialog.setDialogType(type)
        exchangeDialog.setCoin(coin)
        exchangeDialog.setCancelable(false)

        fragmentManager?.let {
            exchangeDialog.show(it, "exchange")
        }
    }

    /*
        加载浮窗广告
     */
    private fun loadFloatRedAd(requestType: Int) {

        // Returns silently, before the loading toast, when the ad configuration is flagged as
        // unusual.
        if (AdConfigManager.instance.hasUnusualConfig()) {
            return
        }

        ToastUtils.show("正在加载视频")
        Router.updateAdShowTime(System.currentTimeMillis())

        // 查找站点配置的广告策略
        if (AdConfigManager.instance.hasAvailableStrategy("tc_fuchuang2")) {
            val fuchuang2Ad = AdViewFactory.instance.requestAd("tc_fuchuang2")
            fuchuang2Ad?.observe(this, Observer { it ->
                if (it != null && it.isSuccess()) {
                    // The video is shown inside the page's root layout.
                    val adView = AdViewPool.instance.showFromAdWorkInfo(it, requireView().findViewById<ConstraintLayout>(R.id.layout))
                    // On reward, both icons are hidden and the coin amount is read from the first
                    // list item (0 if there is none) and claimed; the answer comes back through
                    // addFloatRedPackageCoinLiveData.
                    adView?.onReward {
                        view?.findViewById<FrameLayout>(R.id.float_ad_left_view)?.visibility = View.GONE
                        view?.findViewById<FrameLayout>(R.id.float_ad_right_view)?.visibility = View.GONE

                        val rewardCoin = weatherViewModel.floatRedPackageListLiveData.value?.list?.firstOrNull()?.coin ?: 0
                        //请求后台领取奖励
                        weatherViewModel.addFloatRedPackage(0, 2, rewardCoin)
                        if (requestType == 0) {
                            ReportUtils.reportFloatSmallRedVideoSuccess(3)
                        }


                    }
                    // Skipping the video hides the icons but claims nothing.
                    adView?.onAdVideoSkip {

                        view?.findViewById<FrameLayout>(R.id.float_ad_left_view)?.visibility = View.GONE
                        view?.findViewById<FrameLayout>(R.id.float_ad_right_view)?.visibility = View.GONE



                    }

                }
            })
        } else {
            // With no strategy for "tc_fuchuang2", both icons are hidden, so a tap cannot retry.
            view?.findViewById<FrameLayout>(R.id.float_ad_left_view)?.visibility = View.GONE
            view?.findViewById<FrameLayout>(R.id.float_ad_right_view)?.visibility = View.GONE
        }
    }

    /**
     * Requests the float package data first and then observes it, so the observer renders both the
     * first answer and any later updates.
     */
    private fun observeFloatRedPackage() {

        weatherViewModel.getFloatRedPackage(2)


        weatherViewModel.floatRedPackageListLiveData.observe(this, Observer {
            //判断是否有浮标
            if (it == null || it.info == null || it.info?.status == 0 || Constants.isAdHidden()) {
                requireView().findViewById<FrameLayout>(R.id.float_ad_left_view).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.float_ad_right_view).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.float_tuia_ad).visibility = View.GONE
                return@Observer
            }
            floatRedPackageList = it

            // tui_state 1 shows and loads the wall ad; any other value hides its container.
            if (it.info?.tui_state == 1) {
                requireView().findViewById<FrameLayout>(R.id.float_tuia_ad).visibility = View.VISIBLE
                // One id per load, a hash of time, slot name and a UUID, falling back to a bare
                // UUID if hashing throws; the same value goes to every log call for this load.
                val sysoutAdParam: String = try {
                    StringUtils.hash(
                        (System.currentTimeMillis().toString() + "tc_fuchuang1" + UUID.randomUUID().toString())
                    )
                } catch (e: Exception) {
                    UUID.randomUUID().toString()

                }

                val entrance: Int = 0
                val adConfigManager = AdConfigManager.instance
                var baiduPosid: Int = 0
                // posid comes from the slot's script for type 21 and stays 0 when there is no
                // script or no posid.
                val script = adConfigManager.findScript("tc_fuchuang1", 21)
                if (script != null) {
                    adConfigManager.logEntrance("tc_fuchuang1", entrance, sysoutAdParam)
                    adConfigManager.logApply("tc_fuchuang1", entrance, sysoutAdParam, 1)
                    baiduPosid = script.contentObj?.posid?.toInt() ?: 0
                }
                // The listener forwards exposure, click, load failure and receive events to
                // AdConfigManager, and reports clicks and shows through ReportUtils.
                requireView().findViewById<FoxWallView>(R.id.TMAw1).setAdListener(object : FoxListener {
                    override fun onAdActivityClose(p0: String?) {
                        Log.d("TMAw1", "onAdActivityClose${p0}")

                    }

                    override fun onAdClick() {
                        Log.d("TMAw1", "onAdClick")
                        ReportUtils.reportTuiaClick(3)
                        AdConfigManager.instance.logClickBaidu(
                            "tc_fuchuang1",
                            entrance,
                            null,
                            null,
                            21,
                            sysoutAdParam,
                            1,
                        )
                    }

                    override fun onAdExposure() {
                        Log.d("TMAw1", "onAdExposure")
                        AdConfigManager.instance.logLoading("tc_fuchuang1", entrance, null, null, 21, sysoutAdParam, 1, null)
                    }

                    override fun onAdMessage(p0: MessageData?) {
                        Log.d("TMAw1", "onAdMessage    ${p0}")

                    }

                    override fun onCloseClick() {
                        Log.d("TMAw1", "onCloseClick")

                    }

                    override fun onFailedToReceiveAd(p0: Int, p1: String?) {
                        Log.d("TMAw1", "onFailedToReceiveAd   ${p0}    ${p1}")

                    }

                    override fun onLoadFailed() {
                        Log.d("TMAw1", "onLoadFailed")
                        AdConfigManager.instance.logFail("tc_fuchuang1", entrance, 404, "FoxWall onLoadFailed ", sysoutAdParam, 1)
                    }

                    override fun onReceiveAd() {
                        Log.d("TMAw1", "onReceiveAd")
                        ReportUtils.reportTuiaShow(3)
                        AdConfigManager.instance.logApplySuccess("tc_fuchuang1",entrance,sysoutAdParam,1)
                    }

                })
                requireView().findViewById<FoxWallView>(R.id.TMAw1).loadAd(baiduPosid)



            } else {
                requireView().findViewById<FrameLayout>(R.id.float_tuia_ad).visibility = View.GONE
            }

            // Only priority 0 shows the red package icon, and only if its first item does not have
            // is_get equal to 1; every other priority hides both icons.
            if (it.info?.priority == 0) {
                if (it.list != null && it.list!!.isNotEmpty() && it.list!![0].is_get == 1) {
                    requireView().findViewById<FrameLayout>(R.id.float_ad_left_view).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.float_ad_right_view).visibility = View.GONE

                } else {
                    renderFloatRedPackage(it)
                }

            } else {
                requireView().findViewById<FrameLayout>(R.id.float_ad_left_view).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.float_ad_right_view).visibility = View.GONE

            }


        })
    }

    /**
     * The animation repeats forever, so it is cancelled here along with the view it animates.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        animatorSet?.cancel()
    }

    /*
    设置已添加城市列表
     */
    private fun setupAddedCityList() {

        // setNewData rebinds the adapter to the current addedCities reference, which loadCityData
        // replaced after the adapter was built.
        requireView().findViewById<RecyclerView?>(R.id.rv_city)!!.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = addedCityAdapter.apply {
                setNewData(addedCities)
                setOnItemChildClickListener { adapter, view, position ->
                    if (!ClickThrottle.isIntervalElapsed()) {
                        return@setOnItemChildClickListener
                    }
                    // The right child deletes a city; cl_content selects it and returns to the
                    // previous page with kind 2.
                    when (view.id) {
                        R.id.right -> {
                            //删除数据
                            //默认无法删除添加的第一个城市
                            if (position == 0) {
                                ToastUtils.show("不可点击")
                                return@setOnItemChildClickListener
                            }
                            selectedIndex = position
                            selectedCityCode = addedCities[position].city_id
                            selectedCityName = addedCities[position].city_name
                            // The list is not changed here; the deleteResult observer removes the
                            // entry at selectedIndex once the server confirms.
                            cityViewModel.deleteCity(addedCities[position].city_id)

                        }

                        R.id.cl_content -> {
                            selectedIndex = position
                            selectedCityCode = addedCities[position].city_id
                            selectedCityName = addedCities[position].city_name
                            LiveEventBus.get("add_delete_city_info", UpdateCityData::class.java).post(
                                UpdateCityData(
                                    2,
                                    selectedIndex,
                                    selectedCityCode,
                                    selectedCityName
                                )
                            )
                            router.back()

                        }
                    }
                }
            }
        }

    }

    /*
   设置热门城市列表
    */
    private fun setupHotCityList() {
        // Builds a new three-column grid adapter on each call, passing both the hot and added
        // lists, in the same RecyclerView that searchCity later reuses for results.
        requireView().findViewById<RecyclerView>(R.id.rv_city2).apply {
            layoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
            hotCityAdapter = HotCityAdapter(R.layout.item_hot_city, hotCities, addedCities)
            adapter = hotCityAdapter.apply {
                setOnItemClickListener { adapter, view, position ->
                    if (!ClickThrottle.isIntervalElapsed()) {
                        return@setOnItemClickListener
                    }
                    // Same flow as a search tap: a city already added is selected and the page
                    // closes, otherwise addCity is called.
                    selectedCityCode = hotCities[position].city_id
                    selectedCityName = hotCities[position].city_name
                    run {
                        addedCities.forEachIndexed { index, entity ->
                            if (entity.city_id == selectedCityCode) {
                                selectedIndex = index
                                LiveEventBus.get("add_delete_city_info", UpdateCityData::class.java).post(
                                    UpdateCityData(
                                        2,
                                        selectedIndex,
                                        selectedCityCode,
                                        selectedCityName
                                    )
                                )
                                router.back()
                                return@setOnItemClickListener
                            }
                        }
                    }
                    cityViewModel.addCity(selectedCityCode)

                }
            }
        }
    }

    /*
    城市搜索方法
     */
    @Throws(IOException::class)
    fun searchCity(key: String) {


        // rv_city2 is switched to a linear layout with the search adapter on every call, replacing
        // the hot city grid.
        requireView().findViewById<RecyclerView>(R.id.rv_city2).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = searchCityAdapter
        }

        if (!TextUtils.isEmpty(key)) {
            //执行搜索
            searchResults.clear()
            // Results replace the previous ones; with zero matches a single map holding only
            // "result" is added so the list shows a no-result row.
            searchResults.addAll(CitySearchUtil.instance.search(key))
            if (searchResults.size == 0) {
                val result = hashMapOf<String, String>()

                result["result"] = "无结果"
                searchResults.add(result)

            }
            searchCityAdapter.keyword = key
            searchCityAdapter.notifyDataSetChanged()
        } else {
            searchResults.clear()
            searchCityAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The window resizes for the keyboard and keeps it hidden when the page opens.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_city_manage, container, false)
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * fragment.
     */
    class CityManageHandler(activity: CityManageFragment) : Handler() {

        /**
         * A weak reference lets a pending delayed search avoid keeping a closed fragment alive.
         */
        private val fragmentRef: WeakReference<CityManageFragment> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            if (fragmentRef.get() == null) {
                return
            }

            if (msg.what == SEARCH_MESSAGE_WHAT) {
                // Any exception from searchCity, such as requireView throwing
                // IllegalStateException after the view is destroyed, becomes a failure toast.
                try {
                    fragmentRef.get()?.searchCity(msg.obj.toString())
                } catch (e: Exception) {
                    ToastUtils.show("搜索失败")

                }
            }
        }
    }


}
