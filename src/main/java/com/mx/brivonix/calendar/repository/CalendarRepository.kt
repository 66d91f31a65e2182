package com.mx.brivonix.calendar.repository

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.mx.brivonix.calendar.model.AlmanacEntity
import com.mx.brivonix.calendar.model.FortunesBean
import com.mx.brivonix.calendar.model.HolidayEntity
import com.mx.brivonix.calendar.model.LuckCoinBean
import com.zm.common.Kue
import com.zm.common.util.ToastUtils
import configs.kueOkHttp
import configs.parseData
import configs.parseList
import configs.responseCode
import configs.responseMessage

/**
 * Every request here reports its result by posting to the LiveData passed in, never by a return
 * value.
 */
object CalendarRepository {

    //获取黄历
    fun getAlmanac(date: String, almanacLiveData: MutableLiveData<AlmanacEntity?>) {
        Kue.instance.kueOkHttp.get {
            setUrl("/huangli/" + date)
            onResponse {
                try {
                    // Only code 0 is parsed. Any other code, or a parse exception, posts null so
                    // observers can tell a failure happened.
                    when (it.responseCode) {
                        0 -> {
                            almanacLiveData.postValue(it.parseData(AlmanacEntity::class.java))
                        }
                        else -> {
                            almanacLiveData.postValue(null)
                        }
                    }
                } catch (e: Exception) {
                    almanacLiveData.postValue(null)
                }
            }
        }
    }
    //获取星座运势
    fun getFortunes(date: String, constellation: String, fortunesLiveData: MutableLiveData<FortunesBean>) {
        Kue.instance.kueOkHttp.post {
            setUrl("/constellation/" + date)
            setData(mapOf("constellation" to constellation))
            onResponse {
                try {
                    when (it.responseCode) {
                        0 -> {
                            fortunesLiveData.postValue(it.parseData(FortunesBean::class.java))
                        }
                        else -> {
                            fortunesLiveData.postValue(null)
                        }
                    }
                } catch (e: Exception) {
                    fortunesLiveData.postValue(null)
                }
            }
        }
    }

    //获取一年中的节假日日历列表
    fun getHolidayList(holidayLiveData: MutableLiveData<List<HolidayEntity>?>) {
        Kue.instance.kueOkHttp.get {
            setUrl("/holiday/year")
            onResponse {
                // Only code 0 posts anything. On any other code observers receive nothing new and
                // keep the previous list.
                when (it.responseCode) {
                    0 -> {
                        holidayLiveData.postValue(it.parseList(HolidayEntity::class.java))
                    }
                }
            }
        }
    }

    //获取幸运时间点
    fun getLuckyHoursTime(luckyHoursTimeListLiveData: MutableLiveData<List<LuckCoinBean>>) {
        Kue.instance.kueOkHttp.get {
            setUrl("/coin/luck_time")
            onResponse {
                when (it.responseCode) {
                    0 -> {
                        luckyHoursTimeListLiveData.postValue(it.parseList(LuckCoinBean::class.java))
                    }
                }
            }
        }
    }

    //增加幸运金币
    fun addLuckyHoursCoin(
        luckCoinBean: LuckCoinBean?,
        addLuckyHoursCoinLiveData: MutableLiveData<LuckCoinBean>
    ) {
        // A null bean sends no request and posts nothing.
        luckCoinBean?.run {
            Kue.instance.kueOkHttp.post {
                setUrl("/coin/add_luck_coin")
                setData(
                    mapOf(
                        "location" to luckCoinBean.location,
                        "coin" to luckCoinBean.coin
                    )
                )
                onResponse {
                    when (it.responseCode) {
                        0 -> {
                            // Posts back the bean that was sent, not data from the response.
                            addLuckyHoursCoinLiveData.postValue(luckCoinBean)
                        }
                    }
                }
            }
        }
    }

    //增加奖励金币
    fun addLuckyRewardCoin(
        extra_coin: Int,
        position: Int,
        addLuckyHoursRewardCoinLiveData: MutableLiveData<LuckCoinBean>
    ) {
        val responseWrapper =
            Kue.instance.kueOkHttp.post {
                setUrl(Api.URL_ADD_LUCK_REWARD_COIN)
            }
        // The message is shown before the code is checked, so it appears on success and failure
        // alike.
        responseWrapper?.apply {
            val message = responseMessage
            if(message != null && message.isNotEmpty()){
                ToastUtils.show(message)
            }
        }
        // A null wrapper matches no branch and posts nothing. On 0 the posted bean is built only
        // from the caller's arguments.
        when (responseWrapper?.responseCode) {
            0 -> {
                addLuckyHoursRewardCoinLiveData.postValue(
                    LuckCoinBean(
                        0,
                        position,
                        0,
                        extra_coin
                    )
                )
            }
        }
    }

    //领取奖励金币
    fun getLuckyRewardCoin(
        coin: Int,
        position: Int,
        getLuckyHoursRewardCoinLiveData: MutableLiveData<LuckCoinBean>
    ) {
        val responseWrapper =
            Kue.instance.kueOkHttp.get {
                setUrl(Api.URL_GET_LUCK_REWARD_COIN)
            }
        responseWrapper?.apply {
            val message = responseMessage
            if(message != null && message.isNotEmpty()){
                ToastUtils.show(message)
            }
        }
        when (responseWrapper?.responseCode) {
            0 -> {
                try {
                    // The body is parsed twice. Its "data" field is turned back into text and
                    // parsed again as an object.
                    val jobj =
                        JsonParser().parse(responseWrapper.data).asJsonObject

                    val data =
                        JsonParser().parse(jobj.get("data").toString()).asJsonObject
                    val extraCoin = data.get("coin")
                    // Reads "coin" from the inner object. For example, {"data":{"coin":30}} gives
                    // 30.
                    val extra_coin = Gson().fromJson(extraCoin, Int::class.java)
                    getLuckyHoursRewardCoinLiveData.postValue(
                        LuckCoinBean(
                            coin,
                            position,
                            0,
                            extra_coin
                        )
                    )
                } catch (e: Exception) {
                    // A malformed body is only logged, and no value is posted.
                    e.printStackTrace()
                }
            }
        }
    }
}
