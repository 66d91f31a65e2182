package configs

import com.zm.common.Kue

/**
 * App-wide settings and state.
 */
object Constants {

    val appConfig = ClientConfig()

    /** The lite build hides the bottom navigation and the background notifications. */
    const val isLiteMode = false

    /** The lite build starts without the splash ad. */
    fun shouldSkipSplashAd(): Boolean = isLiteMode

    /** The exit dialog's due time is kept per app version. */
    val backPressSuffix: String get() = appConfig.version()

    var userId: String
        get() = Kue.instance.sharedPreferences.getString("user_id", "") ?: ""
        set(value) = Kue.instance.sharedPreferences.edit().putString("user_id", value).apply()

    const val channel = "official"

    val versionName: String get() = appConfig.version()

    /** The push being opened: its type and link. */
    var pushType = "none"
    var pushUrl = ""

    /** The user's current city as "city_id#city_name": the chosen one, else the first of the list. */
    fun getCity(): String {
        val prefs = Kue.instance.sharedPreferences
        prefs.getString("current_city", null)?.let { return it }
        val first = org.json.JSONArray(prefs.getString("city_list_data", null) ?: "[]").optJSONObject(0) ?: return ""
        return first.optString("city_id") + "#" + first.optString("city_name")
    }

    /** The city the device was located in, as "city_id#city_name"; empty when it was not located. */
    fun getLocationCity(): String = Kue.instance.sharedPreferences.getString("location_city", "") ?: ""

    /** Ads are hidden for this install (app-store review). */
    fun isAdHidden(): Boolean = isReviewMode()

    /** The app is under app-store review: rewards and ads are hidden. */
    fun isReviewMode(): Boolean = appConfig.isReviewMode()

    /** The located position as "longitude,latitude"; empty when the device was not located. */
    /** The uid of the operation popup config the server last handed out; its stored config and show counts go by it. */
    fun setOperateUid(uid: Int) = Kue.instance.sharedPreferences.edit().putInt("operate_uid", uid).apply()

    fun getOperateUid(): Int = Kue.instance.sharedPreferences.getInt("operate_uid", 0)

    fun getLocationGeo(): String = Kue.instance.sharedPreferences.getString("location_geo", "") ?: ""

    /** The assistant character the user chose on the secretary page; null before a choice. */
    fun getSecretaryInfo(): String? = Kue.instance.sharedPreferences.getString("secretary_info", null)

    /** The current city's 15 days, which the day (72-hour) page opens on. */
    private var hourData: List<data.WeatherModel> = emptyList()

    fun setHourData(list: List<data.WeatherModel>) {
        hourData = list
    }

    fun weathers(): List<data.WeatherModel> = hourData

    /** The current city's air quality index and level, for the air-quality page. */
    fun setAirQuality(value: Int) = Kue.instance.sharedPreferences.edit().putInt("air_quality", value).apply()

    fun setAirLevel(level: String) = Kue.instance.sharedPreferences.edit().putString("air_level", level).apply()

    fun getAirQuality(): Int = Kue.instance.sharedPreferences.getInt("air_quality", 0)

    fun getAirLevel(): String = Kue.instance.sharedPreferences.getString("air_level", "") ?: ""

    /** Each city's current weather, by city name. */
    private val cityWeather = mutableMapOf<String, String>()

    fun getCityWeatherMap(): MutableMap<String, String> = cityWeather

    /** The home page's activity list, as last fetched. */
    private var activities: List<data.ActivityEntity>? = null

    fun setActivities(list: List<data.ActivityEntity>?) {
        activities = list
    }

    fun getActivityList(): List<data.ActivityEntity>? = activities

    /** The assistant page's WebView, loaded ahead by PreSecretaryActivity and shown later. */
    private var secretaryWebView: wendu.WVJBWebView? = null

    fun storeWebView(webView: wendu.WVJBWebView) {
        secretaryWebView = webView
    }

    fun storedWebView(): wendu.WVJBWebView? = secretaryWebView

    var wxOpenId = ""
    var wxAccessToken = ""
    var bindPhone = ""
    var bindWxOpenId = ""

    /** The constellation of the last fortune the server gave (the calendar tab). */
    fun setConstellation(name: String) = Kue.instance.sharedPreferences.edit().putString("constellation", name).apply()

    /** The constellation the page shows when the user chose none: the calendar tab's last one. */
    fun defaultConstellation(): String = Kue.instance.sharedPreferences.getString("constellation", "") ?: ""

    /** The invitation code of another user this one came with (kept as {"invitationCode": ...}). */
    fun inviteCode(): String =
        org.json.JSONObject(Kue.instance.sharedPreferences.getString("invitationCode", null) ?: "{}").optString("invitationCode")
}
