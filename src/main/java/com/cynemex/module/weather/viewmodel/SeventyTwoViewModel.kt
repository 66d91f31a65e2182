/*
 * Loads one date's weather for a city and grants a randomized coin reward, exposing each result
 * through its own LiveData. The weather fetch shows a toast on a nonzero error code or an
 * exception. The reward is requested through WeatherRepository inside a coroutine, and the amount
 * is posted only on success.
 */
package com.cynemex.module.weather.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cynemex.module.weather.data.SeventyTwoEntity
import com.cynemex.module.weather.repository.WeatherRepository
import com.zm.common.Kue
import com.zm.common.util.ToastUtils
import configs.parseEntity
import configs.getErrorCode
import configs.getErrorMessage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import configs.kueOkHttp

class SeventyTwoViewModel : ViewModel() {
    val seventyTwo = MutableLiveData<SeventyTwoEntity>()
    val coinReward = MutableLiveData<Int>()

    fun addLifeCoin() {
        GlobalScope.launch {
            // Reward between 95 and 105 coins
            val value = 95 + (Math.random() * 10).roundToInt()
            val response = WeatherRepository.addLifeCoin(value)
            // A null response gives a null code, which fails the == 0 check, so no reward is
            // posted.
            val errorCode = response?.errorCode
            if (errorCode == 0) {
                coinReward.postValue(value)
            }
        }
    }

    fun fetchDateWeather(cityId: String, date: String) {
        kueOkHttp(Kue.instance.context).execute {
            url = "/weather/newLifeWeather"
            data = mapOf("city_id" to cityId, "date" to date)
            isSynch = false
            onSuccess {
                try {
                    val errorCode = getErrorCode(it)
                    if (errorCode != 0){
                        ToastUtils.show(getErrorMessage(it))
                    } else {
                        val response = parseEntity(it, SeventyTwoEntity::class.java)
                        seventyTwo.postValue(response)
                    }
                } catch (e: Exception) {
                    ToastUtils.show(getErrorMessage(it))
                }
            }
        }
    }
}
