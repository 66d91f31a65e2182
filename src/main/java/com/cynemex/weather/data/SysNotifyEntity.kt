package com.cynemex.weather.data

/**
 * A system notice to show as a notification: the page it opens and its picture.
 */
class SysNotifyEntity {
    var showId: Int = 0
    var notifyId: Int = 0
    var path: String = ""
    var imageUrl: String = ""
}
