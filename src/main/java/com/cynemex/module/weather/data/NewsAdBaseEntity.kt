/*
 * Gives list items a MultiItemEntity itemType, which the multi-type adapter uses to pick a view
 * layout.
 */
package com.cynemex.module.weather.data

import com.chad.library.adapter.base.entity.MultiItemEntity

open class NewsAdBaseEntity : MultiItemEntity {

    /**
     * Defaults to 0, and subclasses override it; NewsListEntity computes it from its image count.
     */
    override val itemType: Int = 0

}
