package com.cynemex.module.weather.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cynemex.module.weather.data.AirQualityEntity
import com.zm.common.Kue
import com.zm.common.util.ToastUtils
import configs.okHttp
import configs.parseData
import configs.responseCode
import configs.responseMessage

class AirQualityViewModel : ViewModel() {
    val airQuality = MutableLiveData<AirQualityEntity>()

    fun fetchForecast(cityId: String, type: Int) {
        okHttp(Kue.instance()).request {
            url = "/weather/air"
            data = mapOf("city_id" to cityId, "type" to type)
            synch = false
            onResponse {
                try {
                    val errorCode = responseCode(it)
                    if (errorCode != 0){
                        ToastUtils.show(responseMessage(it))
                    } else {
                        val response = parseData(it, AirQualityEntity::class.java)
                        airQuality.postValue(response)
                    }
                } catch (e: Exception) {
                    ToastUtils.show(responseMessage(it))
                }
            }
        }
    }
}
