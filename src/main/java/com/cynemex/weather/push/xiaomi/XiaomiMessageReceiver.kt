/*
 * Receives MiPush SDK callbacks and turns them into app behaviour. Each message callback records
 * the content, plus whichever of topic, alias or user account is non-empty, into instance fields.
 * Only a clicked notification acts on the content, by launching MainActivity. Command results
 * update the matching field only when the result code is 0. A successful registration result also
 * stores the registration id in shared preferences under "XM_CID" and uploads it through
 * MainRepository, but only when it differs from the stored value, so repeated registrations with
 * the same id cause no upload.
 */
package com.cynemex.weather.push.xiaomi

import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.text.TextUtils
import com.cynemex.weather.MainActivity
import com.cynemex.weather.repository.MainRepository
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import com.zm.common.BaseApplication
import com.zm.common.Kue
import configs.Constants
import org.json.JSONObject
import timber.log.Timber

class XiaomiMessageReceiver : PushMessageReceiver() {
    /**
     * Set only from a successful "register" result, in either onCommandResult or
     * onReceiveRegisterResult.
     */
    private var mRegId: String? = null
    private var mMessage: String? = null
    private var mTopic: String? = null
    private var mAlias: String? = null
    private var mUserAccount: String? = null
    private var mStartTime: String? = null
    private var mEndTime: String? = null
    private var mReason: String? = null
    private var mCommand: String? = null
    private val mResultCode = -1L
    override fun onNotificationMessageClicked(
        context: Context, message: MiPushMessage
    ) {
        mMessage = message.getContent()
        // Only the first non-empty one of topic, alias and user account is recorded; the other
        // fields keep their earlier values.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic()
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias()
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount()
        }
        try {
            // Empty or missing content still opens the app, only without a jump target.
            if (mMessage.isNullOrEmpty()) {
                val intent = Intent(BaseApplication.getApp(), MainActivity::class.java)
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from an
                // application context rather than from an activity.
                intent.flags = FLAG_ACTIVITY_NEW_TASK
                BaseApplication.getApp().startActivity(intent)
            } else {
                // The content is parsed as JSON. Invalid JSON makes the constructor throw, the
                // catch below logs it, and no activity is started. Example: {"jumpUri":"/x"} opens
                // MainActivity with extra "push" = "/x".
                val pushJson = JSONObject(mMessage)
                if (pushJson.has("jumpUri")) {
                    val dataUri = pushJson.getString("jumpUri")
                    Timber.tag("jumpUri").d(dataUri)
                    // The jump target is stored in Constants as well as in the intent extra, so
                    // code reading either one sees it.
                    Constants.pushType = "push"
                    Constants.pushUrl = dataUri
                    val intent = Intent(BaseApplication.getApp(), MainActivity::class.java)
                    intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("push", dataUri)
                    context.startActivity(intent)
                } else {
                    val intent = Intent(BaseApplication.getApp(), MainActivity::class.java)
                    intent.flags = FLAG_ACTIVITY_NEW_TASK
                    BaseApplication.getApp().startActivity(intent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.tag("XiaomiMessageReceiver").e(e)
        }
    }

    override fun onCommandResult(context: Context, message: MiPushCommandMessage) {
        val command = message.getCommand()
        val arguments = message.getCommandArguments()
        // Missing or short argument lists give null instead of an index error; for example, a
        // "register" result with one argument gives cmdArg1 = the id and cmdArg2 = null.
        val cmdArg1 = if (arguments != null && arguments.size > 0) arguments[0] else null
        val cmdArg2 = if (arguments != null && arguments.size > 1) arguments[1] else null
        if ("register" == command) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1
            }
        } else if ("set-alias" == command) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1
            }
        } else if ("unset-alias" == command) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1
            }
        } else if ("subscribe-topic" == command) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1
            }
        } else if ("unsubscibe-topic" == command) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1
            }
        } else if ("accept-time" == command) {
            // "accept-time" is the only command that uses the second argument, storing both
            // arguments as start and end time.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1
                mEndTime = cmdArg2
            }
        }
    }

    /**
     * 接收透传消息
     * @param context 上下文
     * @param message 推送消息
     */
    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {
        // Pass-through messages are only recorded here; nothing is shown or launched.
        mMessage = message.getContent()
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic()
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias()
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount()
        }
    }

    override fun onNotificationMessageArrived(
        context: Context, message: MiPushMessage
    ) {
        // A notification's arrival is only recorded; acting on it happens in
        // onNotificationMessageClicked.
        mMessage = message.getContent()
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic()
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias()
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount()
        }
    }

    /**
     * 接收register结果
     * @param context 上下文
     * @param message 推送消息
     */
    override fun onReceiveRegisterResult(
        context: Context, message: MiPushCommandMessage
    ) {
        val command = message.getCommand()
        val arguments = message.getCommandArguments()
        val cmdArg1 = if (arguments != null && arguments.size > 0) arguments[0] else null
        val cmdArg2 = if (arguments != null && arguments.size > 1) arguments[1] else null
        if ("register" == command) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1
                if (!mRegId.isNullOrEmpty()) {
                    // The stored "XM_CID" defaults to an empty string, so the first non-empty id
                    // always differs and is saved and uploaded.
                    if (Kue.instance.sharedPreferences.getString("XM_CID", "") != mRegId) {
                        val editor = Kue.instance.sharedPreferences.edit()
                        // Saving the id before the upload makes a later callback with the same id
                        // skip this block.
                        editor.putString("XM_CID", mRegId)
                        editor.apply()
                        MainRepository.uploadCID()
                        Timber.tag("XiaomiMessageReceiver").d("get token:$mRegId")
                    }
                }
            }
        }
    }

    companion object {
        const val TAG = "XiaomiMessageReceiver"
    }
}
