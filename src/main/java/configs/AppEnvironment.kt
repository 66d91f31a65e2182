package configs

import com.zm.common.Kue
import com.cynemex.weather.R

/**
 * The server the app talks to: the setting "app.server" (a system property) when given, else the
 * string resource server_base_url.
 */
object AppEnvironment {

    val baseUrl: String
        get() = System.getProperty("app.server")
            ?: Kue.instance.context.getString(R.string.server_base_url)

    /** The rain forecast page; the located position is appended. */
    fun rainForecastUrl(): String = "$baseUrl/h5/rain?location="

    /** The assistant (secretary) H5 page and the files it loads. */
    fun h5BaseUrl(): String = "$baseUrl/secretary"

    /** The task page (coins, red packets) that opens in the task module's web page. */
    fun taskUrl(): String = "$baseUrl/h5/task"

    /** The almanac and fortune pages of the calendar. */
    fun getAlmanacUrl(): String = "$baseUrl/h5/almanac"

    fun getFortuneUrl(): String = "$baseUrl/h5/fortune"

    /** The activity page of the activity tab. */
    fun activeUrl(): String = "$baseUrl/h5/active"

    /** Links to this host are the app's own task pages. */
    val h5Host: String get() = baseUrl
}
