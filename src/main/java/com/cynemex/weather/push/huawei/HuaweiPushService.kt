/*
 * Receives HMS push callbacks: incoming messages are only logged, while a new non-empty token is
 * saved under "HUAWEI_CID" and uploaded only when it differs from the stored one.
 */
package com.cynemex.weather.push.huawei

import android.text.TextUtils
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.cynemex.weather.repository.MainRepository
import com.zm.common.Kue
import timber.log.Timber

class HuaweiPushService : HmsMessageService() {

    companion object {
        const val TAG = "HUAWEIPush"
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        Timber.tag(TAG).d("onMessageReceived is called")
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        // TextUtils.isEmpty treats null and "" alike, so neither is stored or uploaded.
        if(!TextUtils.isEmpty(token)){
            val shareClientId = Kue.instance.sharedPreferences.getString("HUAWEI_CID", "")
            if (!(shareClientId === token || shareClientId == token)) {
                val edit = Kue.instance.sharedPreferences.edit()
                edit.putString("HUAWEI_CID", token)
                edit.apply()
                MainRepository.uploadCID()
                Timber.tag(TAG).d("get token:${token}")
            }
        }
    }
}
