package com.cynemex.weather.livedata

import androidx.lifecycle.MutableLiveData
import com.cynemex.weather.data.NotificationEntity
import com.zm.common.Kue
import configs.Constants
import configs.code
import configs.http
import configs.parse

/**
 * 推送信息
 */
object NotificationLivaData : MutableLiveData<NotificationEntity>() {

    /**
     * 获取推送信息
     */
    fun getNotificationInfo() {
        // Only the part before the first "#" of the stored city is sent as city_id; a value
        // without "#" is sent whole.
        val code = Constants.getCity().split("#")[0]
        Kue.getKue().http().request {
            url = "/push/push"
            data = mapOf("city_id" to code)
            success {
                try {
                    val code = it.code()
                    // Any nonzero code, parse exception or request failure posts null, so
                    // observers cannot tell these cases apart.
                    if (code == 0) {
                        val data = it.parse(NotificationEntity::class.java)
                        postValue(data)
                    } else {
                        postValue(null)
                    }
                } catch (e: Exception) {
                    postValue(null)
                }
            }
            fail {
                postValue(null)
            }
        }
    }
}
