package ad.repository

import ad.data.AdConfigInfo
import ad.helper.ReportDBProxy
import ad.helper.ReportEntity
import com.google.gson.reflect.TypeToken
import com.zm.common.Kue
import com.zm.common.repository.http.okhttp.HttpResponse
import configs.KueOkHttp
import configs.getErrorCode
import configs.getErrorMessage
import configs.kueOkHttp
import configs.parseEntity
import configs.parseList
import download.utils.AdCache
import download.utils.AdConstants
import download.utils.AdLogger

/**
 * Ad configs from the server, the ones kept on the device and the ones the app ships; and the
 * ad event reports.
 */
object AdRepository {

    private const val LOCAL_CONFIGS = "LOCAL_CONFIGS"

    /** The ad events kept on the device (database "report"). */
    private val reports = ReportDBProxy()

    fun getHttp(): KueOkHttp = kueOkHttp(Kue.instance.context)

    private fun cache() = AdCache.get(Kue.instance.context)

    private fun fromJson(json: String?): MutableList<AdConfigInfo> =
        if (json.isNullOrEmpty()) mutableListOf()
        else ad.repository.AdConfigManager.getGson().fromJson(json, object : TypeToken<MutableList<AdConfigInfo>>() {}.type)

    /** The configs fetched one by one (preLoadSSPConfig) and kept on the device. */
    fun getLocalConfigs(): List<AdConfigInfo> = fromJson(cache()?.getAsString(LOCAL_CONFIGS))

    /** The configs the app ships (assets/ad_configs.json). */
    fun getAssetConfigs(): List<AdConfigInfo> =
        fromJson(Kue.instance.context.assets.open("ad_configs.json").bufferedReader().use { it.readText() })

    /** Every placement's config for this install, from the server; empty when it can't be had. */
    fun loadConfigs(qid: String): List<AdConfigInfo> {
        val response = getHttp().execute {
            url = "/app/getConfigList"
            isSynch = true
            data = mapOf("qid" to qid.ifEmpty { AdConstants.getQid() }, "app_id" to ad.AppConfig.appId)
        } ?: return emptyList()
        if (getErrorCode(response) != 0) return emptyList()
        return parseList(response, AdConfigInfo::class.java).toMutableList()
    }

    fun <T> parse(response: HttpResponse, cls: Class<T>): T = parseEntity(response, cls)

    /** Throws unless the reply is a success. */
    fun checkResponse(response: HttpResponse) {
        val code = getErrorCode(response)
        if (code != 0) throw IllegalStateException("ad config: $code ${getErrorMessage(response)}")
    }

    /** Keeps a fetched config on the device, replacing the one of the same name. */
    fun saveConfig(info: AdConfigInfo) {
        val configs = fromJson(cache()?.getAsString(LOCAL_CONFIGS))
        configs.removeAll { it.name == info.name }
        configs.add(info)
        cache()?.put(LOCAL_CONFIGS, ad.repository.AdConfigManager.getGson().toJson(configs))
    }

    private fun send(path: String, fields: Map<String, Any?>) {
        getHttp().execute {
            url = path
            data = fields.filterValues { it != null }
            onError { AdLogger.tag("adlog").error("report failed: ${it.message}") }
        }
    }

    /** An event of a placement's ad: entrance, apply, render, click, close … */
    fun report(
        action: String,
        sspName: String?,
        configInfo: AdConfigInfo?,
        strategyId: Int?,
        session: String,
        level: Int,
        errorCode: Int? = null,
        errorMsg: String? = null,
        showId: String? = null,
        adclickDetail: String? = null,
        sucai: String? = null,
        adtype: String? = null,
        extra: Map<String, String>? = null
    ) {
        val posid = configInfo?.script?.firstOrNull { it.strategy_id == strategyId }?.contentObj?.posid
        reports.saveBigData(ReportEntity(action, showId ?: posid))
        send(
            "/ad/report", mapOf(
                "action" to action, "name" to sspName, "strategy_id" to strategyId, "posid" to posid,
                "session" to session, "level" to level, "error_code" to errorCode, "error_msg" to errorMsg,
                "show_id" to showId, "adclick_detail" to adclickDetail, "sucai" to sucai, "adtype" to adtype
            ) + extra.orEmpty()
        )
    }

    /** How long the request of [session] waited before it was sent to the SDK. */
    fun updateAdSession(sspName: String, session: String, elapsed: Long) {
        send("/ad/report", mapOf("action" to "session", "name" to sspName, "session" to session, "elapsed" to elapsed))
    }

    /** An event of the ad preloading. */
    fun reportPre(
        action: String,
        session: String,
        level: Int,
        preload: Int? = null,
        preapply: Int? = null,
        showId: String? = null,
        adtype: String? = null,
        errorCode: Int? = null,
        errorMsg: String? = null,
        preRemove: Int? = null
    ) {
        send(
            "/ad/reportPre", mapOf(
                "action" to action, "session" to session, "level" to level, "preload" to preload,
                "preapply" to preapply, "show_id" to showId, "adtype" to adtype, "error_code" to errorCode,
                "error_msg" to errorMsg, "pre_remove" to preRemove
            )
        )
    }
}
