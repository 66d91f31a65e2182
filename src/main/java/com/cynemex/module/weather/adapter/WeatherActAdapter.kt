package com.cynemex.module.weather.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cynemex.module.weather.R
import data.ActivityEntity

/**
 * The weather page's activity grid: one tile per activity, opening its page when tapped.
 */
class WeatherActAdapter : BaseQuickAdapter<ActivityEntity, BaseViewHolder>(R.layout.item_weather_act) {
    override fun convert(holder: BaseViewHolder, item: ActivityEntity) {
        holder.itemView.setOnClickListener(ActivityClickListener(item))
    }
}
