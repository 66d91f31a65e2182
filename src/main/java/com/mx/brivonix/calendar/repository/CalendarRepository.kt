/*
 * Fetches almanac, horoscope, holiday and lucky-coin data from the server and hands results to
 * callers through the LiveData objects they pass in. The first five methods register an onSuccess
 * callback that checks the error code and then posts either parsed data or the caller's bean. The
 * last two set isSynch and read the returned response directly, show any server message as a
 * toast, then post a bean built from their arguments. Results go out with postValue, so they can
 * be set from a background thread. The object holds no state of its own.
 */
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
import configs.getErrorCode
import configs.getErrorMessage
import configs.kueOkHttp
import configs.parseEntity
import configs.parseList

/**
 * Stateless singleton; every method reports through its LiveData argument rather than a return
 * value.
 */
object CalendarRepository {

    //获取黄历
    fun getAlmanac(date: String, almanacLiveData: MutableLiveData<AlmanacEntity?>) {
        // The path is "/huangli/" plus the date string exactly as given, with no encoding or
        // checking.
        kueOkHttp(Kue.instance.context).execute {
            url = "/huangli/" + date
            onSuccess {
                try {
                    // Code 0 posts the parsed entity; any other code, or an exception while
                    // parsing, posts null, so observers must handle null.
                    when (getErrorCode(it)) {
                        0 -> {
                            almanacLiveData.postValue(parseEntity(it, AlmanacEntity::class.java))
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
        kueOkHttp(Kue.instance.context).execute {
            url = "/constellation/" + date
            // The sign goes in the request data while the date stays in the path.
            data = mapOf("constellation" to constellation)
            onSuccess {
                try {
                    when (getErrorCode(it)) {
                        0 -> {
                            fortunesLiveData.postValue(parseEntity(it, FortunesBean::class.java))
                        }
                        else -> {
                            // Observers receive null here and on exceptions, so they need a null
                            // check despite the non-null type.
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
        kueOkHttp(Kue.instance.context).execute {
            url = "/holiday/year"
            onSuccess {
                // Only code 0 posts; other codes leave the previous value in place, and parsing is
                // not wrapped in try/catch.
                when (getErrorCode(it)) {
                    0 -> {
                        holidayLiveData.postValue(parseList(it, HolidayEntity::class.java))
                    }
                }
            }
        }
    }

    //获取幸运时间点
    fun getLuckyHoursTime(luckyHoursTimeListLiveData: MutableLiveData<List<LuckCoinBean>>) {
        kueOkHttp(Kue.instance.context).execute {
            url = "/coin/luck_time"
            onSuccess {
                // Same pattern as the holiday list: a nonzero code posts nothing.
                when (getErrorCode(it)) {
                    0 -> {
                        luckyHoursTimeListLiveData.postValue(parseList(it, LuckCoinBean::class.java))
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
        // A null bean skips the request entirely and nothing is posted.
        luckCoinBean?.run {
            kueOkHttp(Kue.instance.context).execute {
                url = "/coin/add_luck_coin"
                data = (
                    mapOf(
                        "location" to luckCoinBean.location,
                        "coin" to luckCoinBean.coin
                    )
                )
                onSuccess {
                    when (getErrorCode(it)) {
                        0 -> {
                            // Posts back the caller's own bean, not response data, once the server
                            // returns 0.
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
            kueOkHttp(Kue.instance.context).execute {
                url = Api.URL_ADD_LUCK_REWARD_COIN
                // With isSynch set, the response is taken from execute's return value instead of
                // from an onSuccess callback.
                isSynch = true
                data = mapOf("extra_coin" to extra_coin, "position" to position)
            }
        responseWrapper?.apply {
            val message = getErrorMessage(this)
            // Any nonempty message is toasted whatever the error code, so success messages show
            // too.
            if(message != null && message.isNotEmpty()){
                ToastUtils.show(message)
            }
        }
        // A null response gives a null key, which matches no branch, so nothing is posted.
        when (responseWrapper?.let { getErrorCode(it) }) {
            0 -> {
                // Built from the arguments, e.g. extra_coin 50 and position 3 give LuckCoinBean(0,
                // 3, 0, 50).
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
            kueOkHttp(Kue.instance.context).execute {
                url = Api.URL_GET_LUCK_REWARD_COIN
                isSynch = true
                data = mapOf("coin" to coin, "position" to position)
            }
        responseWrapper?.apply {
            val message = getErrorMessage(this)
            if(message != null && message.isNotEmpty()){
                ToastUtils.show(message)
            }
        }
        when (responseWrapper?.let { getErrorCode(it) }) {
            0 -> {
                try {
                    // The body is parsed, then its "data" member is turned back into a string and
                    // parsed again as an object.
                    val jobj =
                        JsonParser().parse(responseWrapper.body).asJsonObject

                    val data =
                        JsonParser().parse(jobj.get("data").toString()).asJsonObject
                    val extraCoin = data.get("coin")
                    // The extra coin comes from the server's data.coin, e.g. coin 20, position 1
                    // and data.coin 40 give LuckCoinBean(20, 1, 0, 40).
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
                    // A parse failure only prints the stack trace; nothing is posted.
                    e.printStackTrace()
                }
            }
        }
    }
}
