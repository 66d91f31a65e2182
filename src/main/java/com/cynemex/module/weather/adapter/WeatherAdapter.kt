/*
 * Renders weather cards in a multi-item list, each holding a horizontal RecyclerView filled by a
 * nested adapter. convert passes holders of the 24-hour view type to convertWeather, which
 * branches again on item.type. The 24-hour case fills hourly cells and sunrise/sunset. The 15-day
 * case fills daily cells with a temperature range and opens a detail page on tap. Both attach a
 * scroll listener that reports a swipe once while a pending flag in Constants.appConfig is set and
 * "slide_bottom" was not saved today.
 */
package com.cynemex.module.weather.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cynemex.module.weather.R
import com.cynemex.module.weather.data.AllDataEntity
import com.cynemex.module.weather.utils.StoredDateChecker
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import com.zm.common.router.Router
import configs.Constants
import helpers.EventTracker

/**
 * 天气adapter
 */
class WeatherAdapter(val cityId: String, val name:String) :
    BaseMultiItemQuickAdapter<AllDataEntity, BaseViewHolder>() {

    init {
        // Only this view type gets a layout, so both branches of convertWeather work on views from
        // item_weather_all.
        addItemType(TYPE_24_HOUR, R.layout.item_weather_all)
    }

    private fun convertWeather(helper: BaseViewHolder, item: AllDataEntity) {
        val tvTitle = helper.getView<TextView>(R.id.tv_title)
        val tvSunRise = helper.getView<TextView>(R.id.tvSunRise)
        val tvSunDown = helper.getView<TextView>(R.id.tvSunDown)
        val recyclerView = helper.getView<RecyclerView>(R.id.recycleView)
        when (item.type) {
            TYPE_24_HOUR -> {
                tvTitle.text = "24小时天气"

                // Sunrise and sunset are made visible only when the entity exists; a null field
                // inside it renders as the text "null" through the template.
                if( item.entity!=null){
                    tvSunRise.visibility = View.VISIBLE
                    tvSunDown.visibility = View.VISIBLE
                    tvSunRise.text = "日出 ${item.entity?.sunrise}"
                    tvSunDown.text = "日落 ${item.entity?.sunset}"
                }

                val weather24HourAdapter = Weather24HourAdapter()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context,LinearLayoutManager.HORIZONTAL,false)
                recyclerView.adapter = weather24HourAdapter
                weather24HourAdapter.setNewData(item.entity?.data?.toMutableList())

                //开启 24小时天气到底埋点
                recyclerView.clearOnScrollListeners()
                // clearOnScrollListeners above drops listeners left by earlier binds of this
                // recycled holder, so one listener reports per scroll.
                recyclerView.addOnScrollListener(object :
                    RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(
                        recyclerView: RecyclerView,
                        newState: Int
                    ) {
                        super.onScrollStateChanged(recyclerView, newState)
                        Constants.appConfig.let {
                            // Runs on any scroll-state change, not only at the end of the list;
                            // clearing the pending flag first makes later changes skip the report
                            // until the flag is set again.
                            if (it.isTwentyFourHourTipPending() && StoredDateChecker.isNotSavedToday("slide_bottom")){
                                it.setTwentyFourHourTipPending(false)
                                EventTracker.track("user_action", listOf("null", "24hour_slide", "null", "null"))
                                BigDataReportV2.report(BigDataReportKey.WEATHER_EN.value, "24_c")
                            }
                        }

                    }
                })
            }

            TYPE_15_DAY -> {
                tvTitle.text = "15日天气"
                tvSunRise.visibility = View.GONE
                tvSunDown.visibility = View.GONE
                // Argument 1 selects the daily layout in WeatherItemAdapter; the holder's current
                // width becomes each cell's chart width.
                val weather15DayAdapter = WeatherItemAdapter(recyclerView.width,1)
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context,LinearLayoutManager.HORIZONTAL,false)
                recyclerView.adapter = weather15DayAdapter
                // Bounds default to 0 without an entity and are set before setNewData, so the
                // first bind of every cell draws against this range.
                weather15DayAdapter.minTemp = item.entity?.min_temp?:0
                weather15DayAdapter.maxTemp = item.entity?.max_temp?:0
                weather15DayAdapter.setNewData(item.entity?.data?.toMutableList())

                //开启 15日天气到底埋点
                recyclerView.addOnScrollListener(object :
                    RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(
                        recyclerView: RecyclerView,
                        newState: Int
                    ) {
                        super.onScrollStateChanged(recyclerView, newState)
                        Constants.appConfig.let {
                            if (it.isFifteenDayTipPending() && StoredDateChecker.isNotSavedToday("slide_bottom")){
                                it.setFifteenDayTipPending(false)
                                EventTracker.track("user_action", listOf("null", "15day_slide", "null", "null"))
                                BigDataReportV2.report(BigDataReportKey.WEATHER_EN.value, "15_c")
                            }
                        }
                    }
                })

                // Tapping position 3 stores the daily list through Constants.setHourData, logs
                // "mainmenu_15day_click_3" and "15d_3_c", then routes with index 3, cityId and
                // name.
                weather15DayAdapter.setOnItemClickListener { _, _, position ->

                    Constants.setHourData(weather15DayAdapter.data)

                    EventTracker.track("user_action", listOf("null", "mainmenu_15day_click_$position", "null", "null"))
                    BigDataReportV2.report(BigDataReportKey.WEATHER_EN.value, "15d_${position}_c")

                    Router.navigate(
                        "/module_weather/seventy_two",
                        mapOf("index" to position,"city_id" to cityId,"city_name" to name)
                    )
                }
            }
        }

    }



    override fun convert(helper: BaseViewHolder, item: AllDataEntity) {
        when (helper.itemViewType) {
            TYPE_24_HOUR -> convertWeather(helper, item)
        }
    }

}

const val TYPE_24_HOUR = 0
const val TYPE_15_DAY = 1
