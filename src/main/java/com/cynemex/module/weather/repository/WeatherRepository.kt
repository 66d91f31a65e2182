/*
 * Each function calls one backend endpoint through kueOkHttp with the application context taken
 * from Kue.instance. Functions that set isSynch = true wait for the response and return the parsed
 * entity, list or success flag directly, with null or false when no response arrives. Functions
 * without isSynch return a fresh MutableLiveData at once, and their onSuccess and onError
 * callbacks later post the parsed value or null into it. The coin-adding calls also toast any
 * server message and log the error code and raw body with Timber.
 */
package com.cynemex.module.weather.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.cynemex.module.weather.data.CCTVWeather
import com.cynemex.module.weather.data.ChipsEntity
import com.cynemex.module.weather.data.NewsNaviBarEntity
import com.cynemex.module.weather.data.RandomCoin
import com.cynemex.module.weather.data.TaskEntity
import com.cynemex.module.weather.data.VoiceInfoEntity
import com.cynemex.module.weather.data.WeatherAdviceData
import com.cynemex.module.weather.data.WidgetCheckEntity
import com.zm.common.Kue
import com.zm.common.util.ToastUtils

import configs.Constants
import configs.kueOkHttp
import configs.parseEntity
import configs.parseList
import configs.getErrorCode
import configs.getErrorMessage

import data.ActivityEntity
import data.BaseEntity

import service.weather.FloatRedPackageList
import service.weather.PanelRedPackageList

import timber.log.Timber

/**
 * A stateless singleton: it has no fields, and each call builds its own request, so calls do not
 * depend on one another or on call order.
 */
object WeatherRepository {

    /**
     * 获取任务列表
     */
    fun getTasks():List<TaskEntity>?{
        // With isSynch = true the response is returned from this call, so the caller waits for the
        // network. A missing response gives null.
        return kueOkHttp(Kue.instance.context).execute {
            url = "/bddTask/getTasks"
            isSynch = true
        }?.let {
            // No try/catch wraps this parse, unlike getLifeAssistant and getActivityList, so an
            // exception thrown by parseList reaches the caller.
            parseList(it, TaskEntity::class.java)
        }
    }

    /**
     * 增加金币
     */
    fun addCoin(position: Int, coin: Int,addDouble:Int =0):ChipsEntity?{
        val response = kueOkHttp(Kue.instance.context).execute {
            url = "/getRandomCoin/addCoin"
            // The udi is read from Constants.appConfig when the request is built. addDouble is
            // sent as add_double and is 0 unless the caller passes another value.
            data = mapOf("position" to position,"coin" to coin,"udi" to Constants.appConfig.udi,"add_double" to addDouble)
            isSynch = true
        }
        // The toast depends only on whether a message is present, not on the error code, so a
        // successful response that carries a message still shows it.
        if (response != null) {
            val message = getErrorMessage(response)
            if (!message.isNullOrEmpty()){
                ToastUtils.show(message = message)
            }
        }

        // When response is null the safe call yields null, and toString() logs the text "null".
        Timber.tag("WeatherRepository").d(response?.let { getErrorCode(it) }.toString())
        Timber.tag("WeatherRepository").d(response?.body)
        return try {
            // A response counts as success only when its error code is 0. For example, code 1
            // returns null even if the body would parse. The catch below also turns a failed parse
            // into null instead of throwing.
            if (response != null && getErrorCode(response) == 0){
                parseEntity(response, ChipsEntity::class.java)
            }else{
                null
            }

        } catch (e: Exception) {
            null
        }

    }
    /**
     * 增加浮窗金币
     */
    fun addFloatRedPackageCoin(position: Int, position2: Int):Boolean{
        // The result is true only when a response exists and its error code is 0. A missing
        // response skips the let block, and the elvis turns that into false.
        return kueOkHttp(Kue.instance.context).execute {
            url = "/floatRedPackage/addCoin"
            data = mapOf("position" to position,"position2" to position2)
            isSynch = true
        }?.let {
            val message = getErrorMessage(it)
            if (!message.isNullOrEmpty()){
                ToastUtils.show(message = message)
            }

            getErrorCode(it) == 0
        }?: false

    }
     /**
     * 增加浮窗旗帜金币
     */
    fun addFloatFlagCoin(coin: Int):BaseEntity?{
        val response = kueOkHttp(Kue.instance.context).execute {
            url = "/floatRedPackage/addFloatFlagCoin"
            data = mapOf("coin" to coin)
            isSynch = true
        }
        if (response != null) {
            val message = getErrorMessage(response)
            if (!message.isNullOrEmpty()){
                ToastUtils.show(message = message)
            }
        }

        Timber.tag("WeatherRepository").d(response?.let { getErrorCode(it) }.toString())
        Timber.tag("WeatherRepository").d(response?.body)
        // Unlike addCoin, the error code is not checked here, so a response with a non-zero code
        // is still parsed and returned as a BaseEntity. No try/catch surrounds this parse.
        return response?.let {
            parseEntity(it, BaseEntity::class.java)
        }

    }
        /**
     * 增加生活金币
     */
    fun addLifeCoin(coin:Int):BaseEntity?{
        // Follows the same steps as addFloatFlagCoin, including the toast, the logging and parsing
        // without a code check, but posts to /floatRedPackage/addLifeCoin.
        val response = kueOkHttp(Kue.instance.context).execute {
            url = "/floatRedPackage/addLifeCoin"
            data = mapOf("coin" to coin)
            isSynch = true
        }
        if (response != null) {
            val message = getErrorMessage(response)
            if (!message.isNullOrEmpty()){
                ToastUtils.show(message = message)
            }
        }

        Timber.tag("WeatherRepository").d(response?.let { getErrorCode(it) }.toString())
        Timber.tag("WeatherRepository").d(response?.body)
        return response?.let {
            parseEntity(it, BaseEntity::class.java)
        }

    }
    /**
     * 增加面板红包金币
     */
    fun addPanelRedPackageCoin(position: Int):Boolean{
        // Returns a Boolean the same way addFloatRedPackageCoin does: true only for a present
        // response with error code 0, false otherwise.
        return kueOkHttp(Kue.instance.context).execute {
            url = "/floatRedPackage/addPanelCoin"
            data = mapOf("position" to position)
            isSynch = true
        }?.let {
            val message = getErrorMessage(it)
            if (!message.isNullOrEmpty()){
                ToastUtils.show(message = message)
            }

            getErrorCode(it) == 0
        }?: false

    }

    /**
     * 获取浮窗红包
     */
    fun getUserFloatRedPackage(pos:Int=0):FloatRedPackageList?{
        // pos defaults to 0 and is sent to the server as the position parameter.
        return kueOkHttp(Kue.instance.context).execute {
            url = "/floatRedPackage/getUserFloatRedPackage"
            isSynch = true
            data = mapOf("position" to pos)
        }?.let {
            parseEntity(it, FloatRedPackageList::class.java)
        }

    }

    /**
     * 获取面板红包
     */
    fun getPanelRedPackage():PanelRedPackageList?{
        return kueOkHttp(Kue.instance.context).execute {
            url = "/floatRedPackage/getUserPanelRedPackage"
            isSynch = true
        }?.let {
            parseEntity(it, PanelRedPackageList::class.java)
        }

    }

    /**
     * 获取电池优化
     */
    fun getBatteryCheck(): LiveData<WidgetCheckEntity> = MutableLiveData<WidgetCheckEntity>().apply {
        // Without isSynch the LiveData is returned before any value exists, and a callback posts
        // into it later. postValue is used because it can be called from a thread other than the
        // main thread.
        kueOkHttp(Kue.instance.context).execute {
            url = "/batteryOptimization"
            onSuccess {
                try {
                    this@apply.postValue(parseEntity(it, WidgetCheckEntity::class.java))
                } catch (e: Exception) {
                    // A failed parse posts null, so observers get a null value here just as they
                    // do from onError.
                    this@apply.postValue(null)
                }
            }

            onError {
                this@apply.postValue(null)
            }
        }
    }
    /**
     * Works the same way as getBatteryCheck, but requests /appwidgt and parses the same
     * WidgetCheckEntity type.
     */
    fun getWidgetCheck(): LiveData<WidgetCheckEntity> = MutableLiveData<WidgetCheckEntity>().apply {
        kueOkHttp(Kue.instance.context).execute {
            url = "/appwidgt"
            onSuccess {
                try {
                    this@apply.postValue(parseEntity(it, WidgetCheckEntity::class.java))
                } catch (e: Exception) {
                    this@apply.postValue(null)
                }
            }

            onError {
                this@apply.postValue(null)
            }
        }
    }
    /**
     * 获取新闻分类菜单
     */
    fun getNewsNavi(qid:String): LiveData<List<NewsNaviBarEntity>> = MutableLiveData<List<NewsNaviBarEntity>>().apply {
        kueOkHttp(Kue.instance.context).execute {
            url = "/news/getMenu"
            data= mapOf(
                "index" to Math.random().toString())
            onSuccess {
                try {
                    this@apply.postValue(parseList(it, NewsNaviBarEntity::class.java))
                } catch (e: Exception) {
                    this@apply.postValue(null)
                }
            }

            onError {
                this@apply.postValue(null)
            }
        }
    }

    /**
     * 获取金币列表
     */
    fun getCoinList(index:Int): LiveData<List<RandomCoin>> = MutableLiveData<List<RandomCoin>>().apply {
        kueOkHttp(Kue.instance.context).execute {
            url = "/getRandomCoin/getCoinList"
            // Sends the stored udi together with the caller's index. A failed parse or a network
            // error posts null.
            data = mapOf("udi" to Constants.appConfig.udi,"index" to index)
            onSuccess {
                try {
                    this@apply.postValue(parseList(it, RandomCoin::class.java))
                } catch (e: Exception) {
                    this@apply.postValue(null)
                }
            }

            onError {
                this@apply.postValue(null)
            }
        }
    }


    fun getCCTVWeather(index: Int): LiveData<CCTVWeather> = MutableLiveData<CCTVWeather>().apply {
        kueOkHttp(Kue.instance.context).execute {
            url = "/weather/forecast_video"
            data= mapOf(
                "index" to index)
            onSuccess {
                // This is the only LiveData call here whose onSuccess has no try/catch, so an
                // exception from parseEntity is not turned into a posted null.
                this@apply.postValue(parseEntity(it, CCTVWeather::class.java))
            }

            onError {
                this@apply.postValue(null)
            }
        }
    }

    /**
     * city_id is passed through unchanged. A parse failure and an error response both post null to
     * observers.
     */
    fun getVoiceInfo(city_id: String): LiveData<VoiceInfoEntity> = MutableLiveData<VoiceInfoEntity>().apply {
        kueOkHttp(Kue.instance.context).execute {
            url = "/weather/getVoiceBroadcast"
            data= mapOf(
                "city_id" to city_id)
            onSuccess {
                try {
                    this@apply.postValue(parseEntity(it, VoiceInfoEntity::class.java ))
                } catch (e: Exception) {
                    this@apply.postValue(null)
                }

            }

            onError {
                this@apply.postValue(null)
            }
        }
    }

    /**
     * Waits for the response like the other isSynch calls. A missing response and a failed parse
     * both give null, so callers cannot tell these two cases apart.
     */
    fun getLifeAssistant(city_id: String):List<WeatherAdviceData>?{
        return kueOkHttp(Kue.instance.context).execute {
            url = "/weather/lifeAssistant"
            data= mapOf(
                "city_id" to city_id)
            isSynch = true
        }?.let {
            try {
                parseList(it, WeatherAdviceData::class.java)
            } catch (e: Exception) {
                null
            }

        }
    }

    /**
     * 获取活动列表
     */
    fun getActivityList():List<ActivityEntity>?{
        // Takes no parameters and returns the parsed activity list. It gives null when no response
        // arrives or when parsing throws.
        return kueOkHttp(Kue.instance.context).execute {
            url = "/homePage/getActivityList"
            isSynch = true
        }?.let {
            try {
                parseList(it, ActivityEntity::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
