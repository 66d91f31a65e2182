/*
 * Binds one cell of a horizontal weather strip: type 1 shows week, date, weather text and icon,
 * while type 2 shows a date with an optional air-quality badge. Every cell then sizes its
 * WeatherView and passes it the whole list, the shared minTemp/maxTemp range and its own position,
 * so each cell's line chart uses the same data and scale.
 */
package com.cynemex.module.weather.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cynemex.module.weather.R
import com.cynemex.module.weather.utils.WeatherResMapper
import com.cynemex.module.weather.view.WeatherView
import data.WeatherModel

/**
 * 天气模块item adapter
 */
class WeatherItemAdapter(
    private val weatherViewW: Int,
    val type: Int
) : BaseQuickAdapter<WeatherModel, BaseViewHolder>(
    R.layout.weather_item2
) {
  /**
   * Temperature range shared by all cells; callers set it before supplying data so bound cells use
   * the right scale.
   */
  var minTemp: Int = 0
  var maxTemp: Int = 0
    override fun convert(helper: BaseViewHolder, item: WeatherModel) {
        val dateWeek = helper.getView<TextView>(R.id.tv_date)
        val week = helper.getView<TextView>(R.id.tv_week)
        val weatherView = helper.getView<WeatherView>(R.id.weatherView)
        val tvDayWeather = helper.getView<TextView>(R.id.tv_day_weather)
        val airQuality = helper.getView<TextView>(R.id.IvAqi)
        val line = helper.getView<View>(R.id.line)
        val mask_view = helper.getView<View>(R.id.mask_view)

        var isDrawTextNight = false


        when(type){
            1->{
                with(item) {
                    week.text = item.week
                    dateWeek.text = date
                    tvDayWeather.text = day_weather

                    tvDayWeather.setCompoundDrawablesWithIntrinsicBounds(0, WeatherResMapper.getWeatherIcon(item.day_weather), 0, 0)

                    airQuality.visibility = View.GONE
                    // Only the first cell shows the mask; the else branch resets recycled holders.
                    if(helper.adapterPosition==0){
                        mask_view.visibility = View.VISIBLE
                    } else{
                        mask_view.visibility = View.GONE
                    }

                }
            }

            2->{
                dateWeek.text = item.date
                week.visibility = View.GONE
                tvDayWeather.visibility = View.GONE
                //判断是否有空气质量数据
                //空气质量无数据-隐藏
                if(item.air_level!!.isNotEmpty()){
                    airQuality.visibility = View.VISIBLE
                    airQuality.text = WeatherResMapper.normalizeAqi( item.air_level!!)
                    airQuality.setBackgroundResource(WeatherResMapper.getAirQualityBackground( item.air_level!!))
                } else{
                    airQuality.visibility = View.GONE
                }
                isDrawTextNight = true
            }
        }


        // The divider is hidden after the last cell only.
        if (helper.adapterPosition == data.size - 1) {
            line.visibility = View.GONE
        } else{
            line.visibility = View.VISIBLE
        }
        // The view is twice as tall as wide, e.g. width 120 gives 120 by 240.
        weatherView.setViewSize(weatherViewW, 2*weatherViewW)

      //绘制折线图
        weatherView.bindWeatherData(
            data,
            maxTemp,
            minTemp,
            helper.adapterPosition,
            isDrawTextNight
        )
    }


}
