/*
 * Shows one city's air-quality series in a horizontal list. onViewCreated reads the arguments
 * written by newInstance and builds the adapter before it asks the view model to fetch, so the
 * observer always has an adapter to fill. Observed data sets the adapter's range and items. The
 * observer is removed in onDestroyView, so a recreated view does not add a second one.
 */
package com.cynemex.module.weather.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.cynemex.module.weather.R
import com.cynemex.module.weather.adapter.WeatherItemAdapter
import com.cynemex.module.weather.viewmodel.AirQualityViewModel
import com.zm.common.BaseFragment
import kotlinx.android.synthetic.main.fragment_air_quality_child.*

@Route(path = "/module_weather/air_quality/child")
class AirQualityChildFragment : BaseFragment() {
    private var type: Int = 1
    private var cityId: String = ""
    private var adapter: WeatherItemAdapter? = null
    private val viewModel by lazy { ViewModelProviders.of(this).get(AirQualityViewModel::class.java) }

    companion object ChildFragmentFactory {

        /**
         * The keys "city_id" and "type" must match the ones read in onViewCreated.
         */
        fun newInstance(city_id: String, type: Int): Fragment {
            val fragment = AirQualityChildFragment()
            val args = Bundle()
            args.putString("city_id", city_id)
            args.putInt("type", type)
            fragment.arguments = args
            return fragment
        }


    }

    private fun setupRecyclerView() {
        if (adapter == null) {
            // Created only once per fragment, so a recreated view reuses it; the width passed is
            // whatever the list measures at this call.
            adapter = WeatherItemAdapter(air_quality_recyclerView.width, 2)
        }

        with(air_quality_recyclerView) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The qualifier is needed because inside with() a bare adapter would name the
            // RecyclerView's own property.
            adapter = this@AirQualityChildFragment.adapter
        }

    }

    private fun loadData() {
        viewModel.fetchForecast(cityId, type)
        viewModel.airQuality.observe(this, androidx.lifecycle.Observer {
            adapter?.apply {
                // The air-quality bounds go into the adapter's minTemp and maxTemp fields.
                minTemp = it.min_quality
                maxTemp = it.max_quality
                setNewData(it.data.toMutableList())
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_air_quality_child, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.airQuality.removeObservers(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to 1 only when there are no arguments; if arguments exist without "type",
        // getInt returns 0.
        type = arguments?.getInt("type", 0) ?: 1
        cityId = arguments?.getString("city_id") ?: ""

        setupRecyclerView()

        loadData()

    }

}
