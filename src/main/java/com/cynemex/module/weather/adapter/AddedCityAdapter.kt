/*
 * Binds the list of cities the user has added. The first row is locked, and each row registers its
 * delete area and content area for child-click handling.
 */
package com.cynemex.module.weather.adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cynemex.module.weather.R
import data.CityListEntity

internal class AddedCityAdapter(layoutResId: Int, data: MutableList<CityListEntity>?) :
    BaseQuickAdapter<CityListEntity, BaseViewHolder>(layoutResId, data) {

    /**
     * Both branches set all three properties. This matters because recycled holders keep the
     * enabled state, background and icon visibility left by a previous row.
     */
    override fun convert(helper: BaseViewHolder, item: CityListEntity) {
        helper.setText(R.id.tv_city, item.city_name)
        // 第一个位置是定位，不可以被删除。
        if (helper.adapterPosition == 0) {
            helper.itemView.isEnabled = false
            helper.setBackgroundResource(R.id.right, R.drawable.bg_item_delete_disable)
            // With setGone, false means visible, so the location icon shows only on the first row.
            helper.setGone(R.id.iv_location, false)
        } else {
            helper.itemView.isEnabled = true
            helper.setBackgroundResource(R.id.right, R.drawable.bg_item_delete)
            helper.setGone(R.id.iv_location, true)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // These ids are what the adapter's child-click listener receives: the delete area (right)
        // and the row body (cl_content).
        addChildClickViewIds(R.id.right, R.id.cl_content)
        return super.onCreateViewHolder(parent, viewType)
    }
}
