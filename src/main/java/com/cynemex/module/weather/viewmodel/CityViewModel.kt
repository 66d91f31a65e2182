package com.cynemex.module.weather.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cynemex.module.weather.data.HotCityListEntity
import com.zm.common.Kue
import com.zm.common.util.ToastUtils
import configs.okHttp
import configs.parseList
import configs.responseCode
import configs.responseMessage
import data.CityListEntity

class CityViewModel : ViewModel() {
    val cityList = MutableLiveData<List<CityListEntity?>?>()
    val hotCityList = MutableLiveData<List<HotCityListEntity>>()
    val deleteResult = MutableLiveData<String>()
    val addResult = MutableLiveData<String>()
    // Set while a bind request is in flight so repeated calls are ignored
    var adding = false

    fun addCity(cityId: String) {
        if(adding){
            return
        }
        adding = true
        okHttp(Kue.instance()).request {
            url = "/city/bindCity"
            data = mapOf("city_id" to cityId)
            onResponse {
                adding = false
                try {
                    val errorCode = responseCode(it)
                    if (errorCode != 0){
                        ToastUtils.show(responseMessage(it))
                    } else {
                        val response = it.body()
                        addResult.postValue(response)
                    }
                } catch (e: Exception) {
                    ToastUtils.show(responseMessage(it))
                }
            }
        }
    }

    fun deleteCity(cityId: String) {
        okHttp(Kue.instance()).request {
            url = "/city/deleteCity"
            data = mapOf("city_id" to cityId)
            onResponse {
                try {
                    val errorCode = responseCode(it)
                    if (errorCode != 0){
                        ToastUtils.show(responseMessage(it))
                    } else {
                        val response = it.body()
                        deleteResult.postValue(response)
                    }
                } catch (e: Exception) {
                    ToastUtils.show(responseMessage(it))
                }
            }
        }
    }

    fun fetchCityList() {
        okHttp(Kue.instance()).request {
            url = "/city/userCityList"
            onResponse {
                try {
                    val errorCode = responseCode(it)
                    if (errorCode != 0){
                        ToastUtils.show(responseMessage(it))
                        cityList.postValue(null)
                    } else {
                        val response = parseList(it, CityListEntity::class.java)
                        cityList.postValue(response)
                    }
                } catch (e: Exception) {
                    ToastUtils.show(responseMessage(it))
                    cityList.postValue(null)
                }
            }
        }
    }

    fun fetchHotCityList() {
        okHttp(Kue.instance()).request {
            url = "/city/hotCity"
            onResponse {
                try {
                    val errorCode = responseCode(it)
                    if (errorCode != 0){
                        ToastUtils.show(responseMessage(it))
                    } else {
                        val response = parseList(it, HotCityListEntity::class.java)
                        hotCityList.postValue(response)
                    }
                } catch (e: Exception) {
                    ToastUtils.show(responseMessage(it))
                }
            }
        }
    }
}
