/*
 * Wraps an optional DayHourEntity for a multi-type list: type 2 gives item type 1, and every other
 * type gives 0.
 */
package com.cynemex.module.weather.data

import com.chad.library.adapter.base.entity.MultiItemEntity

class AllDataEntity(val type: Int = 0, val entity: DayHourEntity? = null) : MultiItemEntity {
    private val mItemType = when (type) {
        0 -> 0
        1 -> 0
        2 -> 1
        else -> 0
    }

    override val itemType: Int
        get() = mItemType
}
