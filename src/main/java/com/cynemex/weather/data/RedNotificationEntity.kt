/*
 * Holds a notification's title and content, each an empty string until set.
 */
package com.cynemex.weather.data

class RedNotificationEntity {
    var title: String = ""
    var content: String = ""
}
