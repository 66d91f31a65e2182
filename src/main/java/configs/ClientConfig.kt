package configs

import android.provider.Settings
import com.zm.common.Kue
import org.json.JSONObject
import java.util.UUID

/**
 * The device's ids and the app config the server sends (bottom tabs, privacy flag), kept in the
 * preference store.
 */
class ClientConfig {

    private val prefs get() = Kue.instance.sharedPreferences

    /** The device id; empty until DeviceManager has made one. */
    var udi: String
        get() = prefs.getString("udi", "") ?: ""
        set(value) = prefs.edit().putString("udi", value).apply()

    /** The promotion channel id of this install. */
    var qid: String
        get() = prefs.getString("qid", "") ?: ""
        set(value) = prefs.edit().putString("qid", value).apply()

    fun qid(): String = qid

    /** The app's name as the launcher shows it. */
    fun appName(): String = Kue.instance.context.applicationInfo.loadLabel(Kue.instance.context.packageManager).toString()

    /** True while the user is a tourist, who must log in (its callers read !isLogin() as signed in). */
    fun isLogin(): Boolean = !prefs.getBoolean("member", false)

    fun setLogin(member: Boolean) = prefs.edit().putBoolean("member", member).apply()

    /** The Android id of the device. */
    fun deviceId(): String =
        Settings.Secure.getString(Kue.instance.context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** Apps can't read the IMEI (Android 10 on), so none is given. */
    fun imei(): String = ""

    /** An id of this install, made on first use. */
    fun uuid(): String {
        prefs.getString("install_uuid", null)?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.edit().putString("install_uuid", id).apply()
        return id
    }

    fun version(): String {
        val context = Kue.instance.context
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    /** Stores the app config the server sent. */
    fun update(config: JSONObject) {
        prefs.edit().putString("app_config", config.toString()).apply()
    }

    private fun config(): JSONObject = JSONObject(prefs.getString("app_config", null) ?: "{}")

    /** The bottom tabs as an object with a "data" array. */
    fun navTabs(): String = config().optJSONObject("nav_tabs")?.toString() ?: "{}"

    /** Whether the app is under app-store review. */
    fun isReviewMode(): Boolean = config().optBoolean("review_mode", false)

    /** The wedding theme the server may switch on: some life-index tiles read differently. */
    fun isWeddingMode(): Boolean = config().optBoolean("wedding_mode", false)

    /** The 24-hour and 15-day rows report "scrolled to the end" once, until it is reported. */
    fun isTwentyFourHourTipPending(): Boolean = prefs.getBoolean("tip_24_hour", true)

    fun setTwentyFourHourTipPending(pending: Boolean) = prefs.edit().putBoolean("tip_24_hour", pending).apply()

    fun isFifteenDayTipPending(): Boolean = prefs.getBoolean("tip_15_day", true)

    fun setFifteenDayTipPending(pending: Boolean) = prefs.edit().putBoolean("tip_15_day", pending).apply()

    /** Whether the user has agreed to the privacy terms. */
    fun isAgreed(): Boolean = config().optBoolean("privacy_agreed", false)
}
