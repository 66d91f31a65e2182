/*
 * Binds the hot-city grid. The first cell is styled as the location entry. Every other cell is
 * greyed out and disabled when its city_id already appears in addedList, the list of cities the
 * user has added.
 */
package com.cynemex.module.weather.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cynemex.module.weather.R
import com.cynemex.module.weather.data.HotCityListEntity
import data.CityListEntity

/**
 * purpose: 热门城市
 */
class HotCityAdapter(layoutResId: Int, data: MutableList<HotCityListEntity>?, private val addedList: ArrayList<CityListEntity>) :
    BaseQuickAdapter<HotCityListEntity, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: HotCityListEntity) {
        helper.setText(R.id.tv_city, item.city_name)
        // Row 0 gets the primary color, a visible location icon and stays clickable, whatever
        // addedList holds.
        if (helper.adapterPosition == 0) {
            helper.setGone(R.id.iv_location, false)
            helper.itemView.isEnabled = true
            helper.setTextColor(R.id.tv_city, context.resources.getColor(R.color.colorPrimary))
        } else {
            helper.setGone(R.id.iv_location, true)
            helper.setTextColor(R.id.tv_city, context.resources.getColor(R.color.item_hot_city))
            helper.itemView.isEnabled = true
            helper.setTextColor(R.id.tv_city, context.resources.getColor(R.color.item_hot_city))
            // Each bind first resets to enabled with the default color, so a recycled cell is not
            // left disabled. Then a scan of addedList decides the final state. For example, a hot
            // city whose id is in addedList ends up disabled with color_disable.
            for (cityListEntity in addedList) {
                if (cityListEntity.city_id == item.city_id) {
                    helper.itemView.isEnabled = false
                    helper.setTextColor(R.id.tv_city, context.resources.getColor(R.color.color_disable))
                }
            }
        }
    }
}
