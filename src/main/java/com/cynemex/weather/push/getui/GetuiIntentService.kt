/*
 * Handles Getui push SDK callbacks, acting only on client-id changes and transparent payload
 * messages. A new client id is stored under "GETUI_CID" and uploaded only when it differs from the
 * stored one. A payload is decoded to text: empty text opens MainActivity, JSON with "jumpUri"
 * goes through pushJumpRouterByUrl, other JSON opens MainActivity, and JSON carrying "taskNotify"
 * causes no navigation. Parse failures are logged, not rethrown.
 */
package com.cynemex.weather.push.getui

import android.content.Context
import android.content.Intent
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.cynemex.weather.MainActivity
import com.cynemex.weather.push.pushJumpRouterByUrl
import com.cynemex.weather.repository.MainRepository
import com.zm.common.BaseApplication
import com.zm.common.Kue
import org.json.JSONObject
import timber.log.Timber

class GetuiIntentService: GTIntentService() {

    override fun onReceiveServicePid(context: Context?, pid: Int) {}

    override fun onReceiveClientId(context: Context?, cid: String?) {
        if (cid != null && cid.isNotEmpty()) {
            Timber.tag(TAG).d("GET_CLIENTID:${cid}")
            val shareClientId = Kue.instance.sharedPreferences.getString("GETUI_CID", "")
            // Skips re-saving and re-uploading an unchanged id; the first non-empty id always
            // uploads because the stored default is the empty string.
            if (!(shareClientId === cid || shareClientId == cid)) {
                val edit = Kue.instance.sharedPreferences.edit()
                edit.putString("GETUI_CID", cid)
                edit.apply()
                MainRepository.uploadCID()
                Timber.tag(TAG).d("getui上传cid")
            }
        }else{
            Timber.tag(TAG).d("onReceiveClientId -> clientid = 为空")
        }
    }


    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?) {
        val payload: ByteArray? = msg?.payload
        if (payload != null) {
            try {
                // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
                val data = String(payload)
                Timber.tag(TAG).d("GET_MSG_DATA:${data}")
                onMessageArrived(data)

                if (data.isEmpty()) {
                    val intent = Intent(BaseApplication.getApp(), MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    BaseApplication.getApp().startActivity(intent)
                } else {
                    // Text that is not a JSON object throws here and is caught below, so no
                    // activity starts.
                    val jsonObject = JSONObject(data)
                    // 含 taskNotify 的消息不做跳转
                    if (!jsonObject.has("taskNotify")) {
                        if(jsonObject.has("jumpUri")==true){
                            // With a null context nothing opens, whereas the fallback branch uses
                            // the application context and always starts MainActivity.
                            if (context != null) {
                                pushJumpRouterByUrl(context,jsonObject)
                            }
                        }else{
                            val intent = Intent(BaseApplication.getApp(), MainActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            BaseApplication.getApp().startActivity(intent)
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
        }
    }

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {}

    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {}

    override fun onNotificationMessageArrived(context: Context?, msg: GTNotificationMessage?) {}

    override fun onNotificationMessageClicked(context: Context?, msg: GTNotificationMessage?) {}

    private fun onMessageArrived(data: String) {

    }

    private fun onClientInit(clientid: String) {

    }

    companion object {
        val TAG: String = GetuiIntentService::class.java.simpleName
    }
}
