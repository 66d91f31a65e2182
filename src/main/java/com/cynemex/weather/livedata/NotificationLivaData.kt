/*
 * Fetches push-notification info for the stored city and publishes it through this singleton
 * LiveData; observers receive a parsed entity on success and null on an error code, parse
 * exception or request failure, so they must handle null.
 */
package com.cynemex.weather.livedata

import androidx.lifecycle.MutableLiveData
import com.cynemex.weather.data.NotificationEntity
import com.zm.common.Kue
import configs.Constants
import configs.getErrorCode
import configs.kueOkHttp
import configs.parseEntity

/**
 * 推送信息
 */
object NotificationLivaData : MutableLiveData<NotificationEntity>() {

    /**
     * 获取推送信息
     */
    fun getNotificationInfo() {
        // Takes the text before the first '#', so "12#x" gives "12"; a value without '#' is sent
        // whole.
        val code = Constants.getCity().split("#")[0]
        kueOkHttp(Kue.instance.context).execute {
            url = "/push/push"
            data = mapOf("city_id" to code)
            onSuccess {
                try {
                    val code = getErrorCode(it)
                    if (code == 0) {
                        val data = parseEntity(it, NotificationEntity::class.java)
                        postValue(data)
                    } else {
                        postValue(null)
                    }
                } catch (e: Exception) {
                    postValue(null)
                }
            }
            onError {
                postValue(null)
            }
        }
    }
}
