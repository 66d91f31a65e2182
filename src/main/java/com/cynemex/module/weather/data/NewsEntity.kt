/*
 * Pairs a list of NewsListEntity items with one PostBody value.
 */
package com.cynemex.module.weather.data

data class NewsEntity(
    val list: List<NewsListEntity>,
    val post_body: PostBody
)
