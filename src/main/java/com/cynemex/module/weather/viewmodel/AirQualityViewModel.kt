/*
 * Requests air-quality data for a city and publishes it through a LiveData. The success callback
 * checks the error code first. A nonzero code, or any exception while handling the response, shows
 * the server message as a toast; zero parses the body into an AirQualityEntity.
 */
package com.cynemex.module.weather.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cynemex.module.weather.data.AirQualityEntity
import com.zm.common.Kue
import com.zm.common.util.ToastUtils
import configs.kueOkHttp
import configs.parseEntity
import configs.getErrorCode
import configs.getErrorMessage

class AirQualityViewModel : ViewModel() {
    val airQuality = MutableLiveData<AirQualityEntity>()

    /**
     * Both arguments are sent as request parameters. Nothing is posted on failure, so airQuality
     * keeps its previous value.
     */
    fun fetchForecast(cityId: String, type: Int) {
        kueOkHttp(Kue.instance.context).execute {
            url = "/weather/air"
            data = mapOf("city_id" to cityId, "type" to type)
            isSynch = false
            onSuccess {
                try {
                    val errorCode = getErrorCode(it)
                    if (errorCode != 0){
                        ToastUtils.show(getErrorMessage(it))
                    } else {
                        val response = parseEntity(it, AirQualityEntity::class.java)
                        airQuality.postValue(response)
                    }
                } catch (e: Exception) {
                    ToastUtils.show(getErrorMessage(it))
                }
            }
        }
    }
}
