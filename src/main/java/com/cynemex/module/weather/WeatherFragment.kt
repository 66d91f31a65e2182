package com.cynemex.module.weather

import ad.AdViewFactory
import ad.repository.AdConfigManager
import android.content.ServiceConnection
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.cynemex.module.weather.adapter.WeatherChildPageAdapter
import com.cynemex.module.weather.component.BigFloatRedDialog
import com.cynemex.module.weather.component.NewcomerDialog
import com.cynemex.module.weather.data.GoldenEggEntity
import com.cynemex.module.weather.component.SecretaryDialog
import com.cynemex.module.weather.data.UpdateCityData
import com.cynemex.module.weather.operate.check.FragmentOperateChecker
import com.cynemex.module.weather.view.NoScrollViewPager
import com.cynemex.module.weather.viewmodel.WeatherViewModel
import com.ixrefen.module.weather.operate.OperateManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mediamain.android.view.FoxWallView
import com.zm.common.BaseFragment
import com.zm.common.component.TabFragment
import com.zm.common.router.Router
import com.zm.common.util.ToastUtils
import data.CityListEntity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import service.weather.FloatRedPackageList
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * The weather tab: one page per city of the user's list, swiped in a pager under a toolbar that
 * shows the city, and compacts to the city's current weather when the page's news list is pinned.
 */
@Route(path = "/module_weather/main")
class WeatherFragment : BaseFragment(), TabFragment {

    override val pageName = "weather_page"

    val viewModelOf: WeatherViewModel by lazy { ViewModelProviders.of(this).get(WeatherViewModel::class.java) }

    /** The assistant dialog a city page queues when the assistant is tapped. */
    var secretaryDialog: DialogFragment? = SecretaryDialog.newInstance()

    /** The big red packet popup of the right float packet. */
    val bigFloatRedDialog = BigFloatRedDialog.create()

    /** Set when the small packet's video paid out, cleared when the big one's did. */
    var bigRedDialogFlag = false

    val newcomerDialog = NewcomerDialog()

    /** Whether the newcomer dialog was opened from its entrance rather than by itself. */
    var newcomerEntranceFlag = false

    var connection: ServiceConnection? = null

    private var newcomerShown = false
    private val scope = MainScope()

    private val cities = mutableListOf<CityListEntity>()
    private lateinit var pager: NoScrollViewPager
    private lateinit var pageAdapter: WeatherChildPageAdapter

    /** The city page to show: the one the city manager added or switched to. */
    private var shownCity = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Heard for the fragment's whole life; shown at once while the view exists, else when it is made.
        LiveEventBus.get("add_delete_city_info", UpdateCityData::class.java).observe(this, Observer { change ->
            when (change.type) {
                0 -> cities.add(CityListEntity(null, change.city_id, change.city_name))
                1 -> if (change.position in cities.indices) cities.removeAt(change.position)
            }
            shownCity = when (change.type) {
                0 -> cities.lastIndex
                1 -> 0
                else -> change.position
            }
            if (view != null) showCities()
        })
        OperateManager.observeConfigUpdates(this, FragmentOperateChecker(this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_weather, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pager = view.findViewById(R.id.viewPager)
        pageAdapter = WeatherChildPageAdapter(childFragmentManager, cities)
        pager.adapter = pageAdapter
        pager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateTitleBar(false)
        })
        view.findViewById<View>(R.id.iv_city_manage).setOnClickListener { router.navigate("/module_weather/city_manage") }

        viewModelOf.cityListLiveData.observe(viewLifecycleOwner, Observer { list ->
            cities.clear()
            cities.addAll(list)
            showCities()
        })
        viewModelOf.loadCityList()

        view.findViewById<View>(R.id.iv_calendar_logo).setOnClickListener(CalendarLogoClickListener)
        viewModelOf.activitiesLiveData.observe(viewLifecycleOwner, ActivityListObserver)
        viewModelOf.loadActivities()
        viewModelOf.floatRedPackageListLiveData.observe(viewLifecycleOwner, Observer { showFloatRedPackage(it) })
        viewModelOf.addFloatRedPackageCoinLiveData.observe(viewLifecycleOwner, Observer {
            hideFloatRedPackages()
            toast("恭喜获得${it.coin}金币")
        })
        viewModelOf.getFloatRedPackage()
        viewModelOf.goldenEggLiveData.observe(viewLifecycleOwner, Observer { showGoldenEggs(it) })
        viewModelOf.loadGoldenEggs()
        viewModelOf.tasksLiveData.observe(viewLifecycleOwner, Observer { tasks ->
            val task = tasks?.firstOrNull() ?: return@Observer
            if (newcomerShown) return@Observer
            newcomerShown = true
            scope.launch { showNewcomerDialog(task) }
        })
        viewModelOf.loadTasks()
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    /** The first packet floats on the right as the big one, or on the left as the small one. */
    private fun showFloatRedPackage(packages: FloatRedPackageList?) {
        val root = view ?: return
        val list = packages?.list
        val tuia = root.findViewById<View>(R.id.float_tuia_ad)
        tuia.visibility = if (packages?.info?.status == 1 && packages.info?.tui_state == 1) View.VISIBLE else View.GONE
        if (tuia.visibility == View.VISIBLE) loadFoxWall(root.findViewById(R.id.TMAw1))
        if (packages?.info?.status != 1 || list.isNullOrEmpty() || list[0].is_get() == 1) {
            hideFloatRedPackages()
            return
        }
        val isBig = packages.info?.location_state != 0
        val floatView = root.findViewById<View>(if (isBig) R.id.float_ad_right_view else R.id.float_ad_left_view)
        floatView.visibility = View.VISIBLE
        root.findViewById<TextView>(if (isBig) R.id.float_ad_right_tv else R.id.float_ad_left_tv).text = list[0].coin.toString()
        if (list[0].img.isNotEmpty()) {
            Glide.with(this).load(list[0].img).into(root.findViewById(if (isBig) R.id.float_ad_right_img else R.id.float_ad_left_img))
        }
        floatView.setOnClickListener {
            if (!isBig) {
                if (list[0].video_state == 1) callLoadFloatRedVideoAd(0)
                else viewModelOf.addFloatRedPackage(0, 0, list[0].coin)
            } else if (!bigFloatRedDialog.isAdded) {
                bigFloatRedDialog.imageUrl = list[0].img
                bigFloatRedDialog.clickCallback = BigRedClickHandler(list, this, packages)
                bigFloatRedDialog.show(childFragmentManager, "big_float_red")
            }
        }
    }

    private fun hideFloatRedPackages() {
        view?.findViewById<View>(R.id.float_ad_left_view)?.visibility = View.GONE
        view?.findViewById<View>(R.id.float_ad_right_view)?.visibility = View.GONE
    }

    /** The Tuia float ad of placement tc_fuchuang1, reported as float ad 1. */
    private fun loadFoxWall(wall: FoxWallView) {
        val index = Ref.IntRef().apply { element = 1 }
        val posId = AdConfigManager.findScript("tc_fuchuang1", 21)?.contentObj?.posid?.toIntOrNull() ?: 0
        wall.setAdListener(FoxAdListener("tc_fuchuang1", index, UUID.randomUUID().toString()))
        wall.loadAd(posId)
    }

    /** Plays the float packet's reward video; adType 0 is the small packet, 1 the big one. */
    fun callLoadFloatRedVideoAd(adType: Int) {
        if (!AdConfigManager.hasAvailableStrategy("tc_fuchuang2")) {
            hideFloatRedPackages()
            return
        }
        ToastUtils.show("正在加载视频")
        Router.updateAdShowTime(System.currentTimeMillis())
        AdViewFactory.requestAd("tc_fuchuang2").observe(viewLifecycleOwner, FloatRedAdObserver(this, adType))
    }

    /** Unopened eggs are tapped open, through a reward video when the egg asks for one. */
    private fun showGoldenEggs(entity: GoldenEggEntity?) {
        val box = view?.findViewById<LinearLayout>(R.id.ll_golden_eggs) ?: return
        box.removeAllViews()
        entity?.list?.forEach { egg ->
            val eggView = layoutInflater.inflate(R.layout.item_golden_egg, box, false) as TextView
            eggView.text = if (egg.is_get == 1) egg.blessing else "${egg.title}\n${egg.coin}"
            if (egg.is_get != 1) {
                eggView.setOnClickListener {
                    if (egg.type == 1) {
                        AdViewFactory.requestAd("tc_task_video1")
                            .observe(viewLifecycleOwner, GoldenEggVideoObserver(this, egg.position, egg.title, egg.coin))
                    } else {
                        LoadGoldenEggVideoAction(this, egg.position, egg.title, egg.coin).invoke()
                    }
                }
            }
            box.addView(eggView)
        }
    }

    private fun showCities() {
        pageAdapter.setData(cities)
        pageAdapter.notifyDataSetChanged()
        pager.setCurrentItem(shownCity.coerceIn(0, (cities.size - 1).coerceAtLeast(0)), false)
        updateTitleBar(false)
    }

    /** Shows the city's name, or with [show] its current weather in one line. */
    fun updateTitleBar(show: Boolean, city: String = "", weather: String = "", temp: String = "") {
        val title = view?.findViewById<TextView>(R.id.tv_city_title) ?: return
        val current = cities.getOrNull(pager.currentItem)?.city_name ?: ""
        title.text = if (show) "$city $weather $temp°" else current
    }

    /** The toolbar's background fades in as the page scrolls down its first 200 pixels. */
    fun updateToolbarAlpha(scrollY: Int) {
        val toolbar = view?.findViewById<Toolbar>(R.id.toolbar) ?: return
        toolbar.background?.mutate()?.alpha = (scrollY.coerceIn(0, 200) * 255 / 200)
    }
}
