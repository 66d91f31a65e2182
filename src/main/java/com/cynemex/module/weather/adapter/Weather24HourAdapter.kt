/*
 * Binds the hourly forecast strip. Each cell is sized so that HOURS_PER_SCREEN cells fill the
 * screen width minus the 12dp margin on each side. Each cell shows the hour, the temperature in °C
 * with a weather icon above it, and a divider hidden only on the last cell.
 */
package com.cynemex.module.weather.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cynemex.module.weather.R
import com.cynemex.module.weather.utils.WeatherResMapper
import com.zm.common.util.ScreenUtils
import data.WeatherModel

class Weather24HourAdapter : BaseQuickAdapter<WeatherModel, BaseViewHolder>(R.layout.weather_item_24hour) {
    
    override fun convert(helper: BaseViewHolder, item: WeatherModel) {
        val itemView = helper.itemView
        val lp = itemView.layoutParams
        // Example: a 1080px-wide screen with dp_12 = 36px gives (1080 − 72) / 6 = 168px. The
        // integer division drops any remainder.
        lp.width = (ScreenUtils.getScreenWidth() - (context.resources.getDimensionPixelSize(R.dimen.dp_12) * 2)) / HOURS_PER_SCREEN
        itemView.layoutParams = lp
        val tv_hour = helper.getView<TextView>(R.id.tv_date)
        val temperature = helper.getView<TextView>(R.id.temperature)
        val line = helper.getView<View>(R.id.line)
        tv_hour.text = item.weather_hour
        temperature.text = item.temperature + "°C"
        // The icon goes in the top slot; 0 means no drawable on the left, right or bottom.
        temperature.setCompoundDrawablesWithIntrinsicBounds(0, WeatherResMapper.getWeatherIconLegacy(item.weather), 0, 0)
        //绘制分割线
        if (helper.adapterPosition == data.size - 1) {
            line.visibility = View.GONE
        } else {
            line.visibility = View.VISIBLE
        }
        
    }
    
    companion object {
        const val HOURS_PER_SCREEN: Int = 6
    }
}
