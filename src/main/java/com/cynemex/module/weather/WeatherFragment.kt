package com.cynemex.module.weather

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.cynemex.module.weather.adapter.WeatherChildPageAdapter
import com.cynemex.module.weather.data.UpdateCityData
import com.cynemex.module.weather.view.NoScrollViewPager
import com.cynemex.module.weather.viewmodel.WeatherViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.BaseFragment
import com.zm.common.component.TabFragment
import data.CityListEntity

/**
 * The weather tab: one page per city of the user's list, swiped in a pager under a toolbar that
 * shows the city, and compacts to the city's current weather when the page's news list is pinned.
 */
@Route(path = "/module_weather/main")
class WeatherFragment : BaseFragment(), TabFragment {

    override val pageName = "weather_page"

    val viewModelOf: WeatherViewModel by lazy { ViewModelProviders.of(this).get(WeatherViewModel::class.java) }

    /** The assistant dialog a city page queues once. */
    var secretaryDialog: DialogFragment? = null

    private val cities = mutableListOf<CityListEntity>()
    private lateinit var pager: NoScrollViewPager
    private lateinit var pageAdapter: WeatherChildPageAdapter

    /** The city page to show: the one the city manager added or switched to. */
    private var shownCity = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The city manager opens over this page and its view is gone meanwhile, so the changes are
        // heard for the fragment's whole life and shown when the view is back.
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
