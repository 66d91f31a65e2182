/*
 * Manages the current account: it fetches and stores the user record, creates tourist accounts,
 * logs in by phone or WeChat, binds a phone or WeChat to the account, deletes the account and
 * submits a saved invitation code for a reward. Successful account changes follow one pattern: set
 * the member and online flags on the parsed UserInfoEntity, hand it to MineService, clear the
 * local user table and insert the new record, then post it to the injected observable and the
 * app-wide login LiveData objects. Requests go through kueOkHttp, either asynchronously with
 * onSuccess and onError callbacks or with isSynch = true, where execute returns the response to
 * the caller. initTourist and userDelete share the refreshRWXI and invitationCode preferences that
 * decide whether postRewardWXInvitation runs.
 */
package com.zm.module.mine.repository

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.core.Observable
import com.umeng.analytics.MobclickAgent
import com.zm.common.BaseActivity
import com.zm.common.Kue
import com.zm.common.util.ToastUtils
import com.zm.module.mine.component.DeleteTipsDialog
import com.zm.module.mine.livadata.PhoneLoginFailLiveData
import com.zm.module.mine.service.MineService
import configs.Constants
import configs.getErrorCode
import configs.parseEntity
import configs.getErrorMessage
import configs.kueOkHttp
import data.BaseEntity
import data.UserInfoEntity
import helpers.EventTracker
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import livedata.AppEventBus
import livedata.CoinInfoLiveData
import livedata.LoginLiveData
import livedata.UserLiveData
import livedata.WxBindStateLiveData
import selviria.device.DeviceManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import service.IQueryBalanceService
import timber.log.Timber
import java.io.IOException

/**
 * The observable passed in receives the user records produced by tourist creation, phone and
 * WeChat login and account deletion, including failed-login entities that carry only errorCode and
 * errorMessage.
 */
class UserInfoRepository(private val liveData: Observable<UserInfoEntity>) {
    // 查询余额service
    private val balanceService = ARouter.getInstance().navigation(IQueryBalanceService::class.java)
    /**
     * Lazy, so the database is only opened the first time a method reaches userDao.
     */
    val database: UserDatabase by lazy {
        DatabaseManager.instance().userDatabase()
    }
    /**
     * One dialog instance is reused for every deleted-account notice, which is why showDeleteTips
     * dismisses it first when it is already added.
     */
    private val deleteDialog: DeleteTipsDialog by lazy { DeleteTipsDialog.newInstance() }

    // 提示账号已注销
    private fun showDeleteTips() {
        // Any exception from reaching the current activity or showing the dialog is discarded, so
        // the login callbacks that call this keep running.
        runCatching {
            // An already-added DialogFragment cannot be shown again, so it is dismissed before the
            // next show.
            if (deleteDialog.isAdded) {
                deleteDialog.dismissAllowingStateLoss()
            }
            deleteDialog.setTips("该账号已注销，如有疑问请联系客服qq：123456789")
            // Shown on whatever activity BaseActivity.activity currently holds.
            deleteDialog.show(BaseActivity.activity.supportFragmentManager, "shoesAddition")
        }
    }

    // 获取用户信息，失败时为 null
    fun getUserInfo(): LiveData<UserInfoEntity> {
        // Returned right away and filled later; postValue is used because the kueOkHttp callbacks
        // are not guaranteed to run on the main thread.
        val result: MutableLiveData<UserInfoEntity> = MutableLiveData()
        kueOkHttp(Kue.instance.context).execute {
            url = "/user"
            onSuccess {
                // The parsed entity is posted without checking errorCode.
                result.postValue(parseEntity(it, UserInfoEntity::class.java))
            }
            onError {
                result.postValue(null)
            }
        }
        return result
    }

    //获取联系QQ号码
    fun getContractQQ(): String {
        val resp = kueOkHttp(Kue.instance.context).execute {
            url = "/getContactQQ"
            isSynch = true
        }
        // errorCode is null both when no response came back and when getErrorCode finds none;
        // either case, or any code other than 0, falls back to the default text.
        val errorCode = resp?.let { getErrorCode(it) }
        return if (errorCode == null || errorCode != 0) {
            "加qq:123456789"
        } else {
            // resp cannot be null here, because a non-null errorCode was computed from it;
            // getString throws JSONException if the data field is absent.
            val json = JSONObject(resp!!.body)
            "${json.getString("data")}"
        }
    }

    // 初始化游客
    fun initTouristIfEmpty() {
        try {
            // A tourist is created only when the table has no user row; any database or network
            // exception is printed and swallowed, and the Boolean from initTourist is ignored.
            if (database.userDao().getUser() == null) {
                initTourist()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike initTouristIfEmpty, this skips the database check and lets exceptions reach the
     * caller, returning false when no entity was parsed.
     */
    fun retryInitTourist() = initTourist()

    /**
     * 用户退出登录处理操作：更换游客账号
     */
    fun logOutToTourist() {
        // Runs on GlobalScope because the database reads and the synchronous request inside
        // initTourist must not block the caller; the job is not tied to any lifecycle.
        GlobalScope.launch {
            try {
                // Continues only when the stored record has member equal to 1, the value the login
                // paths set; a missing record or any other value returns without changes.
                val userInfoEntity = database.userDao().getUser()
                // 判断当前账号是游客
                if (userInfoEntity?.member != 1) return@launch

                // 删除数据库账号信息
                database.userDao().delete(Constants.userId)
                // 初始化游客账号，调用加入推广奖励
                initTourist()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /*
     * 只要是没有用户信息都会调用生成游客账号的接口
     *
     * 返回true 则已经自动初始化游客，否则需要自行处理初始化游客
     */
    private fun initTourist(): Boolean {
        // Synchronous request identified by the device udi; result is null when no response came
        // back, which makes this method return false.
        val result = kueOkHttp(Kue.instance.context).execute {
            url = "/login/temp"
            isSynch = true
            data = mapOf("udi" to Constants.appConfig.udi)
        }
        val userInfoEntity = result?.let { parseEntity(it, UserInfoEntity::class.java) }
        return if (userInfoEntity == null) {
            false
        } else {
            // 游客账号
            userInfoEntity.member = 0
            // member 0 is what this path stores for a tourist, while the phone and WeChat login
            // paths store 1; online is 1 in both.
            userInfoEntity.online = 1
            MineService.updateUserInfo(userInfoEntity)
            // Old user data is cleared with clearForTourist before the new record is inserted, and
            // MineService already holds the entity by then.
            database.userDao().clearForTourist()
            database.userDao().insert(userInfoEntity)
            liveData.post(userInfoEntity)
            // Observers are told the user is not logged in; UserLiveData gets 0 here just as in
            // the login and delete paths.
            AppEventBus.postLoginState(false)
            UserLiveData.postValue(0)
            val kueSharedPreferences = Kue.instance.sharedPreferences
            val refreshRWXI = kueSharedPreferences.getBoolean("refreshRWXI", false)
            // invitationCode is stored as a JSON string; when it is empty the refreshRWXI flag is
            // simply reset to false and no reward request is made.
            val invitationCode = kueSharedPreferences.getString("invitationCode", "")
            if (invitationCode.isNullOrEmpty()) {
                val editor = kueSharedPreferences.edit()
                editor.putBoolean("refreshRWXI", false)
                editor.apply()
            } else {
                // A malformed string makes JSONObject throw out of initTourist, after the tourist
                // has already been stored and posted.
                val rwxiJSON = JSONObject(invitationCode)
                // The flag is cleared before the request is sent, so each time the flag is set the
                // reward is submitted once, even if that request fails.
                if (refreshRWXI) {
                    //重置推广码状态
                    val editor = kueSharedPreferences.edit()
                    editor.putBoolean("refreshRWXI", false)
                    editor.apply()
                    // The reward request runs in its own coroutine, so initTourist returns true
                    // without waiting for it.
                    GlobalScope.launch {
                        val  rAcEntity =  postRewardWXInvitation(rwxiJSON)
                        // A null result means no invitationCode key, an empty code, no response or
                        // an exception inside postRewardWXInvitation; nothing is refreshed then.
                        if (rAcEntity != null) {
                            //奖励领取成功，刷新奖励
                            if (rAcEntity.errorCode != null && rAcEntity.errorCode == 0) {
                                // Coins are refreshed and refreshFlags set to true only when the
                                // reward call returns errorCode exactly 0.
                                CoinInfoLiveData.refresh()
                                val editor = Kue.instance.sharedPreferences.edit()
                                editor.putBoolean("refreshFlags", true)
                                editor.apply()
                            }
                            Timber.tag("initTourist").d("获取返回参数:${rAcEntity.errorCode} & ${rAcEntity.errorMessage}")
                        }
                    }
                }
            }
            // true means a tourist record was stored and posted, regardless of how the reward
            // request turns out.
            true
        }
    }

    // 若登录失败，这里userInfoEntity只有 errorCode 和 errorMessage 字段有意义
    fun phoneLogin(phoneNumber: String, safeCode: String) {
        // Asynchronous; all results reach callers through liveData, PhoneLoginFailLiveData,
        // AppEventBus and toasts, not a return value.
        kueOkHttp(Kue.instance.context).execute {
            url = "/login/phone"
            data = mapOf(
                "phone" to phoneNumber,
                "code" to safeCode,
                "udi" to Constants.appConfig.udi
            )
            onSuccess {
                try {
                    val errorCode = getErrorCode(it)
                    // Only errorCode 0 counts as success; null or any other code takes the failure
                    // branch.
                    val userInfoEntity = if (errorCode != null && errorCode == 0) {
                        val userInfo = parseEntity(it, UserInfoEntity::class.java)
                        // A deleted account (deleted == 1) stops here: return@onSuccess skips
                        // posting to liveData and the login state, so only PhoneLoginFailLiveData
                        // and the dialog report it.
                        if (userInfo.deleted == 1) {
                            PhoneLoginFailLiveData.postValue(true)
                            showDeleteTips()
                            return@onSuccess
                        } else {
                            // The device info request is fired with an empty callback; its result
                            // is not used here.
                            DeviceManager.requestDeviceInfo {}
                            // 登录成功
                            userInfo.member = 1
                            userInfo.online = 1
                            //保存用户信息
                            database.userDao().clearForLogin()
                            database.userDao().insert(userInfo)
                            MineService.updateUserInfo(userInfo)
                            // The analytics profile is keyed by the user id as a string.
                            MobclickAgent.onProfileSignIn(userInfo.id.toString())
                            EventTracker.track("user_action", listOf("null", "Login_phone_success", "null", "null"))

                            ToastUtils.show("登录成功")
                            userInfo
                        }
                    } else {
                        // On failure an empty UserInfoEntity is built so observers still receive
                        // an entity.
                        EventTracker.track("user_action", listOf("null", "Login_phone_fail", "null", "null"))
                        ToastUtils.show("登录失败，${getErrorMessage(it)}")
                        // 登录失败
                        UserInfoEntity()
                    }
                    // Both branches end here, so the entity posted to liveData always carries the
                    // server's errorCode and errorMessage, which observers use to tell success
                    // from failure.
                    userInfoEntity.errorCode = getErrorCode(it)
                    userInfoEntity.errorMessage = getErrorMessage(it)
                    liveData.post(userInfoEntity)
                    UserLiveData.postValue(0)
                    // true only when errorCode is 0; a null or non-zero code reports false.
                    AppEventBus.postLoginState(errorCode == 0)
                } catch (e: Exception) {
                    // A parse failure posts PhoneLoginFailLiveData but nothing to liveData or
                    // AppEventBus.
                    e.printStackTrace()
                    ToastUtils.show("登录失败，数据解析失败")
                    PhoneLoginFailLiveData.postValue(true)
                }

            }
            // A network error only prints and shows a toast; no LiveData is posted.
            onError {
                it.printStackTrace()
                ToastUtils.show("登录失败，网络错误")
            }
        }
    }

    //发送验证码
    fun sendCode(phoneNumber: String) {
        // The request has no callbacks, so neither success nor failure is reported to the caller.
        kueOkHttp(Kue.instance.context).execute {
            url = "/check/send_code_check"
            data = mapOf("phone" to phoneNumber)
        }
    }

    /*
    * 微信登录：用 code 换取 openId 和 accessToken，再登录服务器
    */
    fun loginByWechat(code: String) {
        // Exchanges the WeChat authorization code for openid and access_token through WeChat's
        // OAuth endpoint; HttpUrl.parse returns null for an unparsable URL, and the !! below would
        // then throw.
        val httpUrl =
            HttpUrl.parse("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=$code&grant_type=authorization_code")
        val builder = httpUrl!!.newBuilder()
        // A new OkHttpClient is created for each call rather than the one behind kueOkHttp.
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(builder.build())
            .get()
            .build()
        val call = client.newCall(request)
        // LoginLiveData gets 0 when the request starts, 2 on every failure path here and in
        // sendToServer, and 1 only after the server login succeeds.
        LoginLiveData.postValue(0)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d("loginByWechat", e.message ?: "")
                ToastUtils.show("登录失败，请求微信错误")
                LoginLiveData.postValue(2)
            }

            // Runs on an OkHttp background thread; getString throws when WeChat returns an error
            // body without openid or access_token, which the catch turns into a failure toast and
            // 2.
            override fun onResponse(call: Call, response: Response) {
                try {
                    if (response.body() != null) {
                        val json = JSONObject(response.body()?.string())
                        val openId = json.getString("openid")
                        val accessToken = json.getString("access_token")
                        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
                            ToastUtils.show("登录失败，微信openId或accessToken为null")
                            LoginLiveData.postValue(2)
                        } else {
                            // sendToServer starts an asynchronous request, so Constants holds the
                            // new openId and accessToken before the server answers.
                            sendToServer(openId, accessToken)
                            Constants.wxOpenId = openId
                            Constants.wxAccessToken = accessToken
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.show("登录失败，微信数据解析失败")
                    LoginLiveData.postValue(2)
                }
            }
        })
    }

    fun sendToServer(openId: String, accessToken: String) {
        kueOkHttp(Kue.instance.context).execute {
            url = "/login/wx"
            data = mapOf(
                "open_id" to openId,
                "access_token" to accessToken,
                "udi" to Constants.appConfig.udi
            )
            onSuccess {
                // errorCode 1000 means the WeChat account must be bound to a phone: an entity
                // flagged need_bind_phone is posted and the login is reported as failed.
                if (getErrorCode(it) == 1000) {
                    val userInfoEntity = UserInfoEntity("", "", "")
                    userInfoEntity.need_bind_phone = true
                    liveData.post(userInfoEntity)
                    AppEventBus.postLoginState(false)
                    ToastUtils.show("登录失败，${getErrorMessage(it)}")
                    LoginLiveData.postValue(2)
                } else if (getErrorCode(it) == 0) {
                    try {
                        val userInfo = parseEntity(it, UserInfoEntity::class.java)
                        // A deleted account posts 2 and shows the notice without touching the
                        // database or liveData.
                        if (userInfo.deleted == 1) {
                            LoginLiveData.postValue(2)
                            showDeleteTips()
                        } else {
                            DeviceManager.requestDeviceInfo {}
                            userInfo.online = 1
                            userInfo.member = 1
                            MineService.updateUserInfo(userInfo)
                            // need_bind_phone is set false before insert so the stored record no
                            // longer asks for a phone binding.
                            userInfo.need_bind_phone = false
                            database.userDao().clearForLogin()
                            database.userDao().insert(userInfo)
                            AppEventBus.postLoginState(true)

                            liveData.post(userInfo)
                            UserLiveData.postValue(0)
                            // 1 is posted last, after the database, MineService and liveData
                            // already hold the new user.
                            LoginLiveData.postValue(1)
                            ToastUtils.show("登录成功")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.show("登录失败，数据解析失败")
                        LoginLiveData.postValue(2)
                    }

                } else {
                    // Any other errorCode is a failure showing the server's message.
                    ToastUtils.show("登录失败，${getErrorMessage(it)}")
                    LoginLiveData.postValue(2)
                }
            }
            onError {
                ToastUtils.show("登录失败，服务器异常")
                LoginLiveData.postValue(2)
            }
        }
    }

    //绑定手机号
    fun bindPhoneNumber(phoneNumber: String, code: String): BaseEntity? {
        // Synchronous; returns null when no response came back, otherwise the parsed entity
        // whatever its errorCode.
        val resultStr = kueOkHttp(Kue.instance.context).execute {
            url = "/bind/phone"
            isSynch = true
            data = mapOf("udi" to Constants.appConfig.udi, "phone" to phoneNumber, "code" to code)
        }
        val result =
            resultStr?.let {
                parseEntity(
                    it, BaseEntity::class.java
                )
            }
        // Constants.bindPhone changes only when the server returns errorCode 0.
        if (result?.errorCode != null && result.errorCode == 0) {
            Constants.bindPhone = phoneNumber
        }
        return result
    }

    //绑定微信
    fun fetchWxTokenForBind(code: String, type: String) {
        // Same token exchange as loginByWechat, but results are reported through
        // WxBindStateLiveData; request failures post an entity whose errorMessage explains the
        // error.
        val httpUrl =
            HttpUrl.parse("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=$code&grant_type=authorization_code")
        val builder = httpUrl!!.newBuilder()
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(builder.build())
            .get()
            .build()
        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d("fetchWxTokenForBind", e.message ?: "")
                WxBindStateLiveData.postValue(UserInfoEntity().apply { errorMessage = "绑定失败，网络错误" })
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    if (response.body() != null) {
                        val json = JSONObject(response.body()?.string())
                        val openId = json.getString("openid")
                        val accessToken = json.getString("access_token")
                        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
                        } else {
                            // sendToServerForBind blocks, but here it runs on the OkHttp callback
                            // thread, not the caller's.
                            sendToServerForBind(openId, accessToken, type)
                            Constants.wxOpenId = openId
                            Constants.wxAccessToken = accessToken
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Synchronous; the response is parsed as UserInfoEntity and returned as BaseEntity, and posted
     * to WxBindStateLiveData for any errorCode, so observers must read errorCode to see success;
     * no response posts nothing and returns null.
     */
    fun sendToServerForBind(openId: String, accessToken: String, type: String): BaseEntity? {
        val resultStr = kueOkHttp(Kue.instance.context).execute {
            url = "/bind/wx"
            isSynch = true
            data = mapOf(
                "udi" to Constants.appConfig.udi,
                "open_id" to openId,
                "access_token" to accessToken,
                "type" to type
            )
        }
        val result = resultStr?.let { parseEntity(it, UserInfoEntity::class.java) }
        // Only errorCode 0 records the bound openId.
        if (result?.errorCode == 0) {
            Constants.bindWxOpenId = openId
        }
        result?.let(WxBindStateLiveData::postValue)
        return result
    }

    //注销用户
    fun userDelete() {
        // Deletion is asynchronous and has no onError, so a network failure reports nothing.
        kueOkHttp(Kue.instance.context).execute {
            url = "/user/delete"
            onSuccess {
                // Any code other than 0, including null, shows the server's message and leaves
                // local data unchanged.
                if (getErrorCode(it) != 0) {
                    ToastUtils.show("注销失败，${getErrorMessage(it)}")
                    return@onSuccess
                }
                // The response becomes the new local record: member 0, online 1 and delete true,
                // stored and posted the same way initTourist stores a tourist.
                val userInfoEntity = parseEntity(it, UserInfoEntity::class.java)
                userInfoEntity.member = 0
                userInfoEntity.online = 1
                userInfoEntity.delete = true
                MineService.updateUserInfo(userInfoEntity)
                database.userDao().clearForTourist()
                database.userDao().insert(userInfoEntity)
                AppEventBus.postLoginState(false)
                liveData.post(userInfoEntity)
                UserLiveData.postValue(0)
                val kueSharedPreferences = Kue.instance.sharedPreferences
                val refreshRWXI = kueSharedPreferences.getBoolean("refreshRWXI", false)
                val invitationCode = kueSharedPreferences.getString("invitationCode", "")
                // The same reward logic as initTourist: empty invitationCode resets refreshRWXI,
                // otherwise the flag is cleared first and the reward is submitted once in a
                // separate coroutine.
                if (invitationCode.isNullOrEmpty()) {
                    val editor = kueSharedPreferences.edit()
                    editor.putBoolean("refreshRWXI", false)
                    editor.apply()
                } else {
                    val rwxiJSON = JSONObject(invitationCode)
                    if (refreshRWXI) {
                        //重置推广码状态
                        val editor = kueSharedPreferences.edit()
                        editor.putBoolean("refreshRWXI", false)
                        editor.apply()
                        GlobalScope.launch {
                            val  rAcEntity =  postRewardWXInvitation(rwxiJSON)
                            if (rAcEntity != null) {
                                //奖励领取成功，刷新奖励
                                if (rAcEntity.errorCode != null && rAcEntity.errorCode == 0) {
                                    CoinInfoLiveData.refresh()
                                    val editor = Kue.instance.sharedPreferences.edit()
                                    editor.putBoolean("refreshFlags", true)
                                    editor.apply()
                                }
                                Timber.tag("userDelete").d("获取返回参数:${rAcEntity.errorCode} & ${rAcEntity.errorMessage}")
                            }
                        }
                    }
                }
            }
        }
    }


    //提交用户填写的邀请码
    fun postRewardWXInvitation(rwxi: JSONObject): BaseEntity? {
        // Blocking; it is called from GlobalScope coroutines so the synchronous request runs off
        // the calling thread.
        var rAcEntity: BaseEntity? = null
        // Without an invitationCode key this returns null before any request.
        if (rwxi.has("invitationCode")) {
            try {
                val invitationCode = rwxi.getString("invitationCode")
                // An empty code also returns null; exceptions from getString or the request are
                // logged and leave the result null.
                if (invitationCode.isNotEmpty()) {
                    Timber.tag("postRewardWXInvitation").d("用户填写别人的邀请码完成任务:$invitationCode")
                    val resultStr = kueOkHttp(Kue.instance.context).execute {
                        url = "/userInvitation/invitationOtherUser"
                        isSynch = true
                        data = mapOf(
                            "ver" to Constants.appConfig.version(),
                            "qid" to Constants.appConfig.qid(),
                            "invitation_code" to invitationCode
                        )
                    }
                    // The raw response body is logged before parsing.
                    Timber.tag("postRewardWXInvitation").d(resultStr?.body)
                    rAcEntity = resultStr?.let { parseEntity(it, BaseEntity::class.java) }
                }
            } catch (e: Exception) {
                Timber.tag("postRewardWXInvitation").e(e)
            }
            return rAcEntity
        } else {
            return null
        }
    }
}
