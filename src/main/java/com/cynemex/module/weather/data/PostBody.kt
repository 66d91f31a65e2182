package com.cynemex.module.weather.data

import java.io.Serializable

/**
 * The paging parameters the server sends back with a news list; they are posted unchanged for the
 * next page. All values are Strings so the body round-trips to a Map<String, String>.
 * Serializable because it travels inside WeatherAdviceData in a Bundle.
 */
class PostBody : Serializable {
    var column_id: String = ""
    var last_news_id: String = ""
    var column: String = ""
    var page: String = ""
    var size: String = ""
    var qid: String = ""
}
