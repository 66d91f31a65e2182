/*
 * Manages the user's saved cities through four server requests: binding a city, deleting one, and
 * fetching the saved list and the hot-city list. Each success callback reads the error code. A
 * nonzero code, or any exception, shows the server message as a toast; otherwise the callback
 * posts a result to its own LiveData. Only binding is guarded against overlapping calls, through
 * the adding flag that its success and error callbacks both clear.
 */
package com.cynemex.module.weather.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cynemex.module.weather.data.HotCityListEntity
import com.zm.common.Kue
import com.zm.common.util.ToastUtils
import configs.kueOkHttp
import configs.parseList
import configs.getErrorCode
import configs.getErrorMessage
import data.CityListEntity

class CityViewModel : ViewModel() {
    val cityList = MutableLiveData<List<CityListEntity?>?>()
    val hotCityList = MutableLiveData<List<HotCityListEntity>>()
    val deleteResult = MutableLiveData<String>()
    val addResult = MutableLiveData<String>()
    // Set while a bind request is in flight so repeated calls are ignored
    var adding = false

    /**
     * A second call made while the first is still pending returns without sending anything, so
     * that city id is dropped rather than queued.
     */
    fun addCity(cityId: String) {
        if(adding){
            return
        }
        adding = true
        kueOkHttp(Kue.instance.context).execute {
            url = "/city/bindCity"
            data = mapOf("city_id" to cityId)
            onSuccess {
                // Cleared before the error-code check, so a server rejection or a parse exception
                // still allows a new bind attempt.
                adding = false
                try {
                    val errorCode = getErrorCode(it)
                    if (errorCode != 0){
                        ToastUtils.show(getErrorMessage(it))
                    } else {
                        val response = it.body
                        // The raw response body string is posted without parsing; observers only
                        // learn that the bind succeeded.
                        addResult.postValue(response)
                    }
                } catch (e: Exception) {
                    ToastUtils.show(getErrorMessage(it))
                }
            }
            onError { adding = false }
        }
    }

    /**
     * Has no in-flight guard, so repeated calls send repeated delete requests.
     */
    fun deleteCity(cityId: String) {
        kueOkHttp(Kue.instance.context).execute {
            url = "/city/deleteCity"
            data = mapOf("city_id" to cityId)
            onSuccess {
                try {
                    val errorCode = getErrorCode(it)
                    if (errorCode != 0){
                        ToastUtils.show(getErrorMessage(it))
                    } else {
                        val response = it.body
                        deleteResult.postValue(response)
                    }
                } catch (e: Exception) {
                    ToastUtils.show(getErrorMessage(it))
                }
            }
        }
    }

    fun fetchCityList() {
        kueOkHttp(Kue.instance.context).execute {
            url = "/city/userCityList"
            onSuccess {
                try {
                    val errorCode = getErrorCode(it)
                    if (errorCode != 0){
                        ToastUtils.show(getErrorMessage(it))
                        // Null is posted on failure, unlike the hot-city fetch, so observers of
                        // cityList learn that the load ended even when it failed.
                        cityList.postValue(null)
                    } else {
                        val response = parseList(it, CityListEntity::class.java)
                        cityList.postValue(response)
                    }
                } catch (e: Exception) {
                    ToastUtils.show(getErrorMessage(it))
                    cityList.postValue(null)
                }
            }
        }
    }

    fun fetchHotCityList() {
        kueOkHttp(Kue.instance.context).execute {
            url = "/city/hotCity"
            onSuccess {
                try {
                    val errorCode = getErrorCode(it)
                    if (errorCode != 0){
                        ToastUtils.show(getErrorMessage(it))
                    } else {
                        val response = parseList(it, HotCityListEntity::class.java)
                        hotCityList.postValue(response)
                    }
                } catch (e: Exception) {
                    ToastUtils.show(getErrorMessage(it))
                }
            }
        }
    }
}
