/*
 * Wraps the app's backend HTTP calls and pushes results to callers in two ways. Asynchronous calls
 * return a MutableLiveData that the success or error callback fills through postValue, turning
 * every failure into false or null so an observer gets one value per request. postCompetitor and
 * postRewardWXInvitation instead set isSynch and read the HttpResponse returned by execute.
 * Several methods share state in Kue.instance.sharedPreferences: the week_almanac cache, the
 * vendor push IDs read by uploadCID and the last uploaded JG_CID.
 */
package com.cynemex.weather.repository

import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cynemex.weather.data.NavTabEntity
import com.cynemex.weather.data.RedNotificationEntity
import com.zm.common.Kue
import com.zm.common.repository.http.okhttp.HttpResponse
import configs.Constants
import configs.getErrorCode
import configs.kueOkHttp
import configs.parseEntity
import configs.parseList
import data.BaseEntity
import data.HuaweiSwitchEntity
import data.WeekAlmanacEntity
import java.net.NetworkInterface
import org.json.JSONObject
import timber.log.Timber
import utils.JsonUtils

object MainRepository {

    fun getJGSwitch(): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        kueOkHttp(Kue.instance.context).execute {
            url = "/push/aurora_state"
            isSynch = false
            onSuccess {
                try {
                    val entity = parseEntity(it, HuaweiSwitchEntity::class.java)
                    // Only a state of exactly "1" switches the feature on; any other value, or a
                    // parse exception, posts false.
                    result.postValue(entity.state == "1")
                } catch (e: Exception) {
                    result.postValue(false)
                }
            }
            onError {
                result.postValue(false)
            }
        }
        return result
    }

    /**
     * Parses the navTabs JSON from app config on the calling thread; parseNavTabs throws on
     * malformed JSON or a missing "data" key, so callers get an exception, not null.
     */
    fun getNavTabs(): List<NavTabEntity>? {
        return parseNavTabs(Constants.appConfig.navTabs())
    }

    fun getRedNotification(): LiveData<RedNotificationEntity?> {
        val result = MutableLiveData<RedNotificationEntity?>()
        kueOkHttp(Kue.instance.context).execute {
            url = "/weather/redPackageNotice"
            isSynch = false
            onSuccess {
                // No try here, unlike getJGSwitch, so the posted value is whatever parseEntity
                // returns.
                result.postValue(parseEntity(it, RedNotificationEntity::class.java))
            }
            onError {
                result.postValue(null)
            }
        }
        return result
    }

    fun getToken(): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        kueOkHttp(Kue.instance.context).execute {
            url = "/refresh"
            onSuccess {
                val responseCode = getErrorCode(it)
                // A response whose error code can't be read gives null, which counts as failure
                // like any non-zero code.
                result.postValue(responseCode != null && responseCode == 0)
            }
            onError {
                result.postValue(false)
            }
        }
        return result
    }

    fun getWeekAlmanac(date: String): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        kueOkHttp(Kue.instance.context).execute {
            url = "/huangli/getWeeksSolar/$date"
            onSuccess {
                try {
                    val responseCode = getErrorCode(it)
                    // The list is parsed and cached only when the error code is 0; anything else
                    // posts false and leaves the old cache untouched.
                    if (responseCode != null && responseCode == 0) {
                        val entities = parseList(it, WeekAlmanacEntity::class.java)
                        val pref = Kue.instance.sharedPreferences
                        // The LiveData only reports success, so readers must load the list back
                        // from the "week_almanac" preference; core-ktx edit applies the change
                        // asynchronously.
                        pref.edit {
                            putString("week_almanac", Gson().toJson(entities))
                        }
                        result.postValue(true)
                    } else {
                        result.postValue(false)
                    }
                } catch (e: Exception) {
                    result.postValue(false)
                    e.printStackTrace()
                }
            }
            onError {
                result.postValue(false)
                it.printStackTrace()
            }
        }
        return result
    }

    /**
     * A subclass keeps the generic argument at runtime, so Gson builds a List of NavTabEntity
     * rather than raw maps.
     */
    class NavTabListToken : TypeToken<List<NavTabEntity>>()

    fun parseNavTabs(navTabsJson: String): List<NavTabEntity> {
        val type = NavTabListToken().type
        /**
         * For {"data":[{...},{...}]} the "data" array is re-serialized to a string and mapped to
         * two NavTabEntity items.
         */
        return Gson().fromJson(JSONObject(navTabsJson).get("data").toString(), type)
    }

    fun postCompetitor(): Map<String?, Any?>? {
        val execute: HttpResponse? = kueOkHttp(Kue.instance.context).execute {
            url = "/jinpin"
            isSynch = true
            data = mapOf("ver" to Constants.appConfig.version(), "qid" to Constants.appConfig.qid())
        }
        // A null response skips getErrorCode and falls through to return null.
        val responseCode = execute?.let { getErrorCode(it) }
        if (responseCode != null && responseCode == 0) {
            try {
                val responseObject = JSONObject(execute!!.body)
                if (responseObject.has("data")) {
                    // getString also yields an object value as its JSON text, which is parsed
                    // again below; for a data of {"a":1} the result maps "a" to 1.
                    val data = responseObject.getString("data")
                    // A blank "data" string, a missing key or a parse exception all end in null.
                    if (data.isNotBlank()) {
                        val dataJS = JSONObject(data)
                        val toMap = JsonUtils.toMap(dataJS)
                        return toMap
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        return null
    }

    fun postRewardWXInvitation(rwxi: JSONObject): BaseEntity? {
        // The request is only sent when "invitationCode" exists and is non-empty; otherwise the
        // method returns null without any network call.
        if (rwxi.has("invitationCode")) {
            try {
                val code = rwxi.getString("invitationCode")
                if (code.isNotEmpty()) {
                    Timber.tag("postRewardWXInvitation").d("用户填写别人的邀请码完成任务:$code")
                    val execute: HttpResponse? = kueOkHttp(Kue.instance.context).execute {
                        url = "/userInvitation/invitationOtherUser"
                        isSynch = true
                        data = mapOf("ver" to Constants.appConfig.version(), "qid" to Constants.appConfig.qid(), "invitation_code" to code)
                    }
                    if (execute != null) {
                        // Parses the synchronous response into a BaseEntity; parse failures reach
                        // the catch below and also return null.
                        return parseEntity(execute, BaseEntity::class.java)
                    }
                    return null
                }
            } catch (e: Exception) {
                Timber.tag("postRewardWXInvitation").e(e)
            }
        }
        return null
    }

    fun uploadCID() {
        // Always sends udi; each vendor push ID is added only when its preference holds a
        // non-empty value, e.g. only OPPO_CID = "abc" gives {udi, oppo_cid: "abc"}.
        val data = mutableMapOf("udi" to Constants.appConfig.udi)
        val getuiCid = Kue.instance.sharedPreferences.getString("GETUI_CID", "")
        if (!getuiCid.isNullOrEmpty()) {
            data["getui_cid"] = getuiCid
            Timber.tag("uploadCID").d("getui_cid:$getuiCid")
        }
        val oppoCid = Kue.instance.sharedPreferences.getString("OPPO_CID", "")
        if (!oppoCid.isNullOrEmpty()) {
            data["oppo_cid"] = oppoCid
            Timber.tag("uploadCID").d("oppo_cid:$oppoCid")
        }
        val vivoCid = Kue.instance.sharedPreferences.getString("VIVO_CID", "")
        if (!vivoCid.isNullOrEmpty()) {
            data["vivo_cid"] = vivoCid
            Timber.tag("uploadCID").d("vivo_cid:$vivoCid")
        }
        val huaweiCid = Kue.instance.sharedPreferences.getString("HUAWEI_CID", "")
        if (!huaweiCid.isNullOrEmpty()) {
            data["huawei_cid"] = huaweiCid
            Timber.tag("uploadCID").d("huawei_cid:$huaweiCid")
        }
        val xmCid = Kue.instance.sharedPreferences.getString("XM_CID", "")
        if (!xmCid.isNullOrEmpty()) {
            data["xm_cid"] = xmCid
            Timber.tag("uploadCID").d("xm_cid:$xmCid")
        }

        // The upload runs even when no vendor ID is stored, sending udi alone.
        kueOkHttp(Kue.instance.context).execute {
            url = "/push/cid_upload"
            this.data = data
            onSuccess {
                Timber.tag("uploadCID").d("onReceiveClientId -> cid上报成功")
            }
            onError {
                Timber.tag("uploadCID").d("onReceiveClientId -> clientid = 为空")
            }
        }
    }

    /**
     * Returns the hardware address of the first interface named wlan0 as colon-separated uppercase
     * hex, or a fixed fallback string when no such interface exists or lookup throws.
     */
    private fun getWlanMacAddress(): String {
        return try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            for (networkInterface in interfaces) {

                if (!networkInterface.name.equals("wlan0", ignoreCase = true)) {
                    continue
                }
                val addr = networkInterface.hardwareAddress

                val buf = StringBuilder()
                addr?.let {
                    for (b in it) {
                        // Formatting a Byte with %02X treats it as unsigned, so bytes 0x1A and -1
                        // give "1A:FF:".
                        buf.append(String.format("%02X:", b))

                    }
                }

                // Drops the trailing colon; with a null address the buffer stays empty and an
                // empty string is returned instead of the fallback.
                if (buf.isNotEmpty()) {
                    buf.deleteCharAt(buf.length - 1)
                }
                return buf.toString()

            }
            "02:00:00:00:00:00"
        } catch (ex: Exception) {
            "02:00:00:00:00:00"
        }
    }

    fun uploadJiGuangCID(jiguangCid: String) {
        Timber.tag("uploadJiGuangCID").d("jiguang_cid:  $jiguangCid")
        val jcid = Kue.instance.sharedPreferences.getString("JG_CID", "") ?: ""
        // Skips the request when the ID matches the last successfully uploaded one.
        if (jcid != jiguangCid) {
            kueOkHttp(Kue.instance.context).execute {
                url = "/push/JiguangCidUpload"
                data = mapOf("jiguang_cid" to jiguangCid)
                onSuccess {
                    //保存cid
                    val editor = Kue.instance.sharedPreferences.edit()
                    editor.putString("JG_CID", jiguangCid)
                    editor.apply()
                    Timber.tag("uploadJiGuangCID").d("onReceiveClientId -> Jcid上报成功$jiguangCid")
                }
                onError {
                    Timber.tag("uploadJiGuangCID").d("onReceiveClientId -> Jclientid = 为空")
                }
            }
        }
    }
}
