/*
 * Holds one news item, with every field defaulted so it can be built with no arguments.
 */
package com.cynemex.module.weather.data

data class NewsListEntity(
    val content_img_list: MutableList<String> = mutableListOf(),
    val content_info: String = "",
    val content_time: String = "",
    val id: String = "",
    val list_row: String= "",
    val source: String= "",
    val title: String= "",
    val url: String= ""
) : NewsAdBaseEntity() {

    /**
     * Recomputed on each read, for example two images give 0, while three or more give 1.
     */
    override val itemType: Int
        get() = if (content_img_list.size < 3) 0 else 1

}
