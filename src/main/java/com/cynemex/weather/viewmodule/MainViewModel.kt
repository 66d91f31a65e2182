package com.cynemex.weather.viewmodule

import ad.repository.AdConfigManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cynemex.weather.data.NavTabEntity
import com.cynemex.weather.data.NotificationEntity
import com.cynemex.weather.livedata.NotificationLivaData
import com.cynemex.weather.repository.MainRepository
import com.zm.common.Kue
import configs.Constants
import configs.getErrorCode
import configs.kueOkHttp
import org.json.JSONObject
import selviria.device.DeviceManager

/**
 * The start and the main screen's data: token, app config with the bottom tabs, the user's cities,
 * the push id upload, the weather notification and the widget's data.
 */
class MainViewModel : ViewModel() {

    /** true when the stored token is still good. */
    val tokenLiveData = MediatorLiveData<Boolean>()

    /** The bottom tabs; null when the app config could not be had. */
    val navTabsLiveData = MutableLiveData<List<NavTabEntity>?>()

    val notification: LiveData<NotificationEntity> = NotificationLivaData

    val widgetDataUpdated = MediatorLiveData<Boolean>()

    fun requestToken() {
        val source = MainRepository.getToken()
        tokenLiveData.addSource(source) {
            tokenLiveData.removeSource(source)
            tokenLiveData.value = it
        }
    }

    /**
     * Fetches the app config and the ad configs (the splash ad is decided as soon as the tabs
     * are posted), then posts the bottom tabs the app config carries.
     */
    fun loadNavTabs() {
        kueOkHttp(Kue.instance.context).execute {
            url = "/app/config"
            onSuccess {
                if (getErrorCode(it) == 0) {
                    Constants.appConfig.update(JSONObject(it.body).getJSONObject("data"))
                }
                AdConfigManager.refresh()
                postNavTabs()
            }
            onError { postNavTabs() }
        }
    }

    /** The tabs of the stored app config; null when there is none. */
    private fun postNavTabs() {
        navTabsLiveData.postValue(runCatching { MainRepository.getNavTabs() }.getOrNull())
    }

    /** Fetches the user's cities into the preference store ("city_list_data"). */
    fun loadCityList() {
        kueOkHttp(Kue.instance.context).execute {
            url = "/city/userCityList"
            onSuccess {
                if (getErrorCode(it) == 0) {
                    val cities = JSONObject(it.body).getJSONArray("data")
                    Kue.instance.sharedPreferences.edit().putString("city_list_data", cities.toString()).apply()
                }
            }
        }
    }

    /** Uploads the device's push ids once the device id is known. */
    fun initPush() {
        DeviceManager.requestDeviceInfo { MainRepository.uploadCID() }
    }

    fun requestNotification() {
        NotificationLivaData.getNotificationInfo()
    }

    /** Refreshes the week's almanac the widget shows, from [date] (yyyy-MM-dd). */
    fun loadWidgetData(date: String) {
        val source = MainRepository.getWeekAlmanac(date)
        widgetDataUpdated.addSource(source) {
            widgetDataUpdated.removeSource(source)
            widgetDataUpdated.value = it
        }
    }
}
