/*
 * Holds ad configurations from three sources and answers lookups by placement name, strategy id
 * and position id. It also routes event logs and reports to AdRepository. Configs come from a
 * server refresh kept in cachedConfigs, then a local store, then bundled assets; the last two load
 * lazily once. Lookups search the sources in that order and take the first match. Each source has
 * scripts with unsupported ad types stripped before use, and refresh also hands per-strategy
 * limits to StrategyControl. While cachedConfigs holds an unusualSspName entry with scripts, every
 * name lookup resolves to that entry, and lookups edit the returned objects in place.
 */
package ad.repository

import ad.AdType
import ad.AdTypeSupport
import ad.AdViewFactory
import ad.AppConfig
import ad.control.StrategyControl
import ad.control.StrategyCounter
import ad.data.AdConfig
import ad.data.AdConfigInfo
import ad.data.Script
import download.utils.AdCache
import download.utils.AdConstants
import download.utils.AdLogger
import android.content.Context
import com.zm.common.repository.http.okhttp.HttpResponse
import com.google.gson.Gson
import org.json.JSONObject

object AdConfigManager {

    /**
     * Lets Java callers reach this object through a static field rather than through the INSTANCE
     * that Kotlin generates.
     */
    @JvmField
    val instance = this

    /**
     * Used with removeAll in removeUnsupported; it matches any script that isSupported rejects, so
     * calling it also logs an error for each such script.
     */
    private val filterUnSupportAdTypeLambda: (Script) -> Boolean = { !isSupported(it) }

    /**
     * Holds the result of the last refresh, or the first config loaded by preLoadSSPConfig while
     * this is empty. It is replaced as a whole list, never edited in place, and it is searched
     * before the local and asset lists.
     */
    private var cachedConfigs: List<AdConfigInfo> = emptyList()

    /**
     * toList copies only the outer list; filterUnsupported still edits the script lists inside the
     * shared AdConfigInfo objects that AdRepository returned.
     */
    private val localConfigsLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AdRepository.getLocalConfigs().toList().also { filterUnsupported(it) } }

    /**
     * Loaded and filtered the same way as the local configs, but only getConfigInfo and
     * findScriptByPosId search it; hasConfig does not.
     */
    private val assetConfigsLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AdRepository.getAssetConfigs().toList().also { filterUnsupported(it) } }

    /**
     * While cachedConfigs has an entry with this name and a non-empty script list, findConfigIn
     * matches this name instead of the one it was given.
     */
    private const val unusualSspName = "app_unusual"

    private val aCacheLazy = lazy { AdCache.get(AdViewFactory.app) }

    private fun getLocalConfigs() = localConfigsLazy.value

    private fun getAssetConfigs() = assetConfigsLazy.value

    private fun getACache(): AdCache? = aCacheLazy.value

    /**
     * The order of steps matters. Unsupported scripts are removed first, so StrategyControl only
     * gets counters for scripts that survive, and the same filtered list is both cached in memory
     * and serialized to JSON under "AD_CONFIGS" in the AdCache.
     */
    fun refresh() {
        AdRepository.loadConfigs("").apply {
            filterUnsupported(this)
            reportStrategies(this)
        }.also {
            cachedConfigs = it.toList()
            val json = getGson().toJson(it)
            getACache()?.put("AD_CONFIGS", json)
        }
    }

    /**
     * Builds one StrategyCounter per distinct strategy_id, keyed by its string form. A
     * LinkedHashMap keeps the first script seen for each id and the order of first appearance. A
     * limit that is null or not an integer becomes -1; for example, day_uv_click "5" gives 5,
     * while null or "abc" gives -1.
     */
    private fun reportStrategies(adConfigs: List<AdConfigInfo>) {
        val list = LinkedHashMap<String, StrategyCounter>()
        adConfigs.forEach {
            it.script?.forEach { s ->
                val key = s.strategy_id.toString()
                if (!list.containsKey(key)) {
                    val counter = StrategyCounter().apply {
                        setDayUvClick(s.day_uv_click?.toIntOrNull() ?: -1)
                        setUvClickDay(s.uv_click_day?.toIntOrNull() ?: -1)
                        setDayUvLoad(s.day_uv_load?.toIntOrNull() ?: -1)
                        setUvLoadDay(s.uv_load_day?.toIntOrNull() ?: -1)
                        setDayUvClick2(s.day_uv_click2?.toIntOrNull() ?: -1)
                        setUvClickDay2(s.uv_click_day2?.toIntOrNull() ?: -1)
                        setStrategyId(key)
                    }
                    list[key] = counter
                }
            }
        }
        StrategyControl.setStrategies(AdViewFactory.app, list.values.toList())
    }

    /**
     * Fetches the config for one placement name unless cachedConfigs or the local store already
     * has it. It first asks the v2 endpoint; an error, a failed checkResponse, any exception in
     * handling, or an empty body makes it call the older endpoint instead. Only exceptions thrown
     * while the requests are set up reach the catch below.
     */
    fun preLoadSSPConfig(sspName: String) {
        try {
            if (hasConfig(sspName)) {
                return
            }
            // Parses and saves the config before filtering, so the saved copy still holds every
            // script. The filtered config becomes cachedConfigs only when nothing is cached yet,
            // so it never overwrites a refresh result.
            fun configHandler(it: HttpResponse) {
                AdRepository.parse(it, AdConfigInfo::class.java).also {
                    AdRepository.saveConfig(it)
                    listOf(it).also { l ->
                        filterUnsupported(l)
                    }.also {
                        if (cachedConfigs.isEmpty()) {
                            cachedConfigs = it
                        }
                    }
                }
            }
            // The fallback request has no onError and skips checkResponse, and on success it goes
            // straight to configHandler.
            fun oldConfig() {
                AdRepository.getHttp().execute {
                    url = "/app/getByName/?qid=" + AdConstants.getQid() + "&name=" + sspName + "&app_id=" + AppConfig.appId
                    isSynch = false
                    onSuccess { configHandler(it) }
                }
            }
            AdRepository.getHttp().execute {
                url = "/app/getByName/v2?qid=" + AdConstants.getQid() + "&name=" + sspName + "&app_id=" + AppConfig.appId
                isSynch = false
                onSuccess {
                    kotlin.runCatching {
                        AdRepository.checkResponse(it)
                        if (it.body.isEmpty()) oldConfig() else configHandler(it)
                    }.onFailure {
                        oldConfig()
                    }
                }
                onError {
                    oldConfig()
                }
            }
        } catch (e: Exception) {
            AdLogger.logException(e)
        }
    }

    /**
     * Running the lookup through findConfigIn also fills in a default contentObj on matched
     * scripts, as a side effect.
     */
    private fun hasConfig(name: String): Boolean {
        for (list in listOf(cachedConfigs, getLocalConfigs())) {
            val configInfo = findConfigIn(name, list)
            if (null != configInfo) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the first entry whose name matches, and the match target is recomputed for every
     * entry. Example: if name is "x" and cachedConfigs has an unusualSspName entry with two
     * scripts, the entry named unusualSspName in the list being searched is returned and "x" is
     * ignored.
     */
    private fun findConfigIn(name: String?, config: List<AdConfigInfo>): AdConfigInfo? {
        if (config.isEmpty()) {
            return null
        }
        fun useNewName(): String? {
            return if (hasUnusualConfig()) {
                unusualSspName
            } else {
                return name
            }
        }
        var target: AdConfigInfo? = null
        for (info in config) {
            if (useNewName() == info.name) {
                target = info
                break
            }
        }
        // The returned AdConfigInfo is edited in place, so the default contentObj stays on the
        // shared object for later lookups. Its strategy_id is copied from the script so
        // strategy-based lookups still match.
        return target?.apply {
            for (script in this.script ?: emptyList()) {
                if (script != null && script.contentObj == null && script.assets != null) {// 只有 assets 的脚本补一个默认的 contentObj
                    script.contentObj = AdConfig(if (hasUnusualConfig()) unusualSspName else "zhike", 0).apply {
                        strategy_id = script.strategy_id
                    }
                }
            }
        }
    }

    /**
     * True only when the resolved config has at least one script; an unknown name or an empty list
     * gives false.
     */
    fun hasScripts(name: String?): Boolean {
        val info = getConfigInfo(name)
        if (info != null) {
            if (!info.script.isNullOrEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true at the first script whose strategy id StrategyControl reports as available, and
     * false when the name resolves to no config or no scripts.
     */
    fun hasAvailableStrategy(name: String?): Boolean {
        getConfigInfo(name)?.script?.forEach { script ->
            if (StrategyControl.isAvailable(script.strategy_id.toString())) {
                return true
            }
        }
        return false
    }

    /**
     * Only strategyId is used, in its string form, matching the keys built in reportStrategies;
     * context and sspName are not read.
     */
    fun recordStrategy(context: Context, sspName: String, strategyId: Int) {
        StrategyControl.record(strategyId.toString())
    }

    fun getScripts(name: String?): List<Script>? {
        return getConfigInfo(name)?.script
    }

    fun getUnusualName(): String {
        return unusualSspName
    }

    fun hasUnusualConfig(): Boolean {
        return cachedConfigs.any { it.name == unusualSspName && (it.script?.isNotEmpty() ?: false) }
    }

    /**
     * With no adType, this returns the first script in list order. Otherwise it returns the first
     * script whose contentObj adtype equals adType; scripts without a contentObj never match.
     */
    fun findScript(name: String, adType: Int? = null): Script? {
        return getConfigInfo(name)?.run {
            if (adType == null) {
                script?.firstOrNull()
            } else {
                script?.firstOrNull { it.contentObj?.adtype == adType }
            }
        }
    }

    private var gsonLazy = lazy { Gson() }

    fun getGson() = gsonLazy.value

    /**
     * Edits each script list in place, which relies on script being a mutable list. A config whose
     * scripts are all supported is left untouched.
     */
    private fun removeUnsupported(configs: List<AdConfigInfo>) {
        configs.forEach { info ->
            info.script?.run {
                val list = filter { !isSupported(it) }
                if (list.isNotEmpty()) {
                    removeAll(list)
                    removeAll(filterUnSupportAdTypeLambda)
                }
            }
        }
    }

    private fun filterUnsupported(adConfigs: List<AdConfigInfo>) {
        removeUnsupported(adConfigs)
    }

    /**
     * An ad type passes when it equals the value of any AdType constant; otherwise AdTypeSupport
     * decides, with a null adtype passed as 0. Each rejection writes an error to the "adWork" log.
     */
    private fun isSupported(script: Script?): Boolean {
        return AdType.values().any {
            it.value == script?.contentObj?.adtype
        } || AdTypeSupport.isSupported(script?.contentObj?.adtype ?: 0).also {
            if (!it) {
                AdLogger.tag("adWork").error("不支持AdType：${script?.contentObj?.adtype}!!")
            }
        }
    }

    /**
     * Scans every script of every config in all three sources, in source order, and returns the
     * first whose contentObj posid equals posId. Unlike the name lookups, it ignores the
     * unusualSspName redirect.
     */
    fun findScriptByPosId(posId: String): Script? {
        for (l in listOf(cachedConfigs, getLocalConfigs(), getAssetConfigs())) {
            l.forEach {
                it.script?.forEach { script ->
                    if (script.contentObj?.posid == posId) {
                        return script
                    }
                }
            }
        }
        return null
    }

    /**
     * Only the first script of each cached config is tested. Scripts come from
     * getScripts(it.name), which goes through getConfigInfo, so they may come from another source
     * or, under the unusualSspName redirect, from that entry every time.
     */
    fun findAdConfigByPosId(posId: String): AdConfig? {
        cachedConfigs.forEach {
            val scripts = getScripts(it.name)
            if (scripts.isNullOrEmpty()) {
                return@forEach
            }
            val script = scripts.firstOrNull()
            script?.contentObj?.let {
                if (it.posid == posId) {
                    return script.contentObj
                }
            }
        }
        return null
    }

    /**
     * A null preload counts as 0, so true only when the script matching this strategy has preload
     * of 1 or more.
     */
    fun isPreload(sspName: String, strategyId: Int): Boolean {
        getScript2(sspName, strategyId)?.also { script ->
            script.contentObj?.run {
                if ((preload ?: 0) > 0) {
                    return true
                }
            }
        }
        return false
    }

    fun getAdConfig(sspName: String?, strategyId: Int?): AdConfig? {
        return getScript2(sspName, strategyId)?.contentObj
    }

    /**
     * Parses the config's extend field as a JSON object and returns the string under key. It
     * returns null when the config, extend or key is missing. A malformed extend makes JSONObject
     * throw a JSONException out of this method.
     */
    fun getExtendValue(sspName: String, key: String): String? {
        return getConfigInfo(sspName)?.run {
            val extend = this.extend
            if (extend != null && extend.isNotEmpty()) {
                JSONObject(extend).let {
                    if (it.run { has(key) }) {
                        return it.getString(key)
                    }
                }
            }
            null
        }
    }

    /**
     * Takes the first script of each cached config when its strategy is available in
     * StrategyControl and its preload is above 0. Duplicates by posid are dropped, keeping the
     * earliest. Example: if two configs' first scripts share posid "p1", only the first is
     * returned. Scripts with a null posid are never recorded, so none of them is dropped as a
     * duplicate.
     */
    fun getPreloadScripts(): List<Script> {
        val list = ArrayList<Script>()
        val posList = ArrayList<String?>()
        cachedConfigs.forEach {
            val scripts = getScripts(it.name)
            if (scripts.isNullOrEmpty()) {
                return@forEach
            }
            val script = scripts.firstOrNull()
            if (null != script && StrategyControl.isAvailable(script.strategy_id.toString())) {
                if ((script.contentObj?.preload ?: 0) > 0) {
                    if (posList.contains(script.contentObj?.posid)) {
                        return@forEach
                    }
                    // Inside run, it is still the AdConfigInfo from forEach, so the config's own
                    // size is copied into the shared contentObj. This edit persists after the
                    // call.
                    script.contentObj?.run {
                        width = it.width
                        height = it.height
                    }
                    list.add(script)
                    script.contentObj?.posid?.also { posId -> posList.add(posId) }
                }
            }
        }
        return list
    }

    /**
     * Works like getPreloadScripts, but selects configs by their extend field and does not check
     * StrategyControl. A config is used only when extend's "section_preload" string contains
     * section_preload, ignoring case. Example: "home,detail" matches "HOME", and it also matches
     * "tail" as a substring.
     */
    fun getPreloadScriptsBySection(section_preload: String): List<Script> {
        val list = ArrayList<Script>()
        val posList = ArrayList<String?>()
        cachedConfigs.forEach {
            // A null extend throws at the !! and malformed JSON throws in JSONObject. runCatching
            // turns both into null, so those configs are skipped.
            val sections = kotlin.runCatching {
                val extend = it.extend
                if (extend!!.isNotEmpty() && JSONObject(extend).has("section_preload")) {
                    JSONObject(extend).getString("section_preload")
                } else {
                    null
                }
            }.getOrNull()
            if (sections == null || !sections.contains(section_preload, true)) {
                return@forEach
            }
            val scripts = getScripts(it.name)
            if (scripts.isNullOrEmpty()) {
                return@forEach
            }
            val script = scripts.firstOrNull()
            if (null != script) {
                if ((script.contentObj?.preload ?: 0) > 0) {
                    if (posList.contains(script.contentObj?.posid)) {
                        return@forEach
                    }
                    script.contentObj?.run {
                        width = it.width
                        height = it.height
                    }
                    list.add(script)
                    script.contentObj?.posid?.also { posId -> posList.add(posId) }
                }
            }
        }
        return list
    }

    /**
     * A null or empty name returns null at once. Otherwise the sources are searched in order
     * (cachedConfigs, local, assets) and the first match wins, so a name found in the cache
     * shadows the same name in the other two.
     */
    fun getConfigInfo(name: String?): AdConfigInfo? {
        if (name.isNullOrEmpty()) {
            return null
        }
        for (list in listOf(cachedConfigs, getLocalConfigs(), getAssetConfigs())) {
            val configInfo = findConfigIn(name, list)
            if (null != configInfo) {
                return configInfo
            }
        }
        return null
    }

    /**
     * Returns the script whose strategy_id equals strategyId. A null strategyId, an unknown name
     * or an empty script list gives null.
     */
    fun getScript2(sspName: String?, strategyId: Int?): Script? {
        getConfigInfo(sspName)?.apply {
            if (script.isNullOrEmpty()) {
                return null
            }
            script?.forEach { script ->
                if (strategyId?.let { script.strategy_id == strategyId } == true) {
                    return script
                }
            }
        }
        return null
    }

    /** The splash placement starts. */
    fun logSplash(sspName: String) = logAction(sspName, action = "splash")

    /**
     * This method and the apk and launch loggers below only write to the "adlog" tag. They send
     * nothing to AdRepository.report, and strategyId and session are not used. The getConfigInfo
     * call still runs the lookup, with its side effect on scripts.
     */
    fun logAction(sspName: String, strategyId: Int = 0, action: String) {
        getConfigInfo(sspName)
        AdLogger.tag("adlog").log(action)
    }

    fun logApkDownloadStart(sspName: String, strategyId: Int = 0) {
        getConfigInfo(sspName)
        AdLogger.tag("adlog").log("apk_download_start")
    }

    fun logApkInstallStart(sspName: String, strategyId: Int = 0) {
        getConfigInfo(sspName)
        AdLogger.tag("adlog").log("apk_install_start")
    }

    fun logApkInstallSuccess(sspName: String, strategyId: Int = 0) {
        getConfigInfo(sspName)
        AdLogger.tag("adlog").log("apk_install_success")
    }

    fun logApkDownloadFinish(sspName: String, strategyId: Int = 0) {
        getConfigInfo(sspName)
        AdLogger.tag("adlog").log("apk_download_finish")
    }

    /**
     * Both error fields are written into the log text as they are, so a null value shows up as the
     * word null.
     */
    fun logApkDownloadFail(sspName: String, strategyId: Int = 0, errorCode: Int? = null, errorMsg: String? = null) {
        getConfigInfo(sspName)
        AdLogger.tag("adlog").log("apk_download_fail errorCode:$errorCode errorMessage=$errorMsg")
    }

    /**
     * count becomes part of the action name. For example, count 2 logs "apk_download_fail_2".
     */
    fun logApkDownloadFailWithCount(sspName: String, strategyId: Int = 0, errorCode: Int? = null, errorMsg: String? = null, count: Int = 0) {
        getConfigInfo(sspName)
        AdLogger.tag("adlog").log("apk_download_fail_$count errorCode:$errorCode errorMessage=$errorMsg")
    }

    fun logApkActivity(sspName: String, strategyId: Int = 0) {
        getConfigInfo(sspName)
        AdLogger.tag("adlog").log("apk_activity_huanxingurl")
    }

    /**
     * Entrance is reported with level -1 and the config resolved for sspName; a null configInfo is
     * passed on when the name is unknown.
     */
    fun logEntrance(sspName: String, strategyId: Int = 0, session: String) {
        val configInfo = getConfigInfo(sspName)
        AdLogger.tag("adlog").log("entrance")
        AdRepository.report(
            action = "entrance",
            sspName = sspName,
            configInfo = configInfo,
            strategyId = strategyId,
            session = session,
            level = -1
        )
    }

    /**
     * This and the other report-based loggers resolve the config first, log the action to "adlog",
     * and then pass the same action name, config, strategy, session and level to
     * AdRepository.report.
     */
    fun logTimeout(sspName: String, strategyId: Int, session: String, level: Int) {
        val configInfo = getConfigInfo(sspName)
        AdLogger.tag("adlog").log("timeout")
        AdRepository.report(
            action = "timeout",
            sspName = sspName,
            configInfo = configInfo,
            strategyId = strategyId,
            session = session,
            level = level
        )
    }

    fun logClickAd1(sspName: String, strategyId: Int, session: String, level: Int) {
        val configInfo = getConfigInfo(sspName)
        AdLogger.tag("adlog").log("click_ad1")
        AdRepository.report(
            action = "click_ad1",
            sspName = sspName,
            configInfo = configInfo,
            strategyId = strategyId,
            session = session,
            level = level
        )
    }

    fun logClickAdNew(sspName: String, strategyId: Int, session: String, level: Int) {
        val configInfo = getConfigInfo(sspName)
        AdLogger.tag("adlog").log("click_adnew")
        AdRepository.report(
            action = "click_adnew",
            sspName = sspName,
            configInfo = configInfo,
            strategyId = strategyId,
            session = session,
            level = level
        )
    }

    fun logApply(sspName: String, strategyId: Int, session: String, level: Int) {
        val configInfo = getConfigInfo(sspName)
        AdLogger.tag("adlog").log("apply")
        AdRepository.report(
            action = "apply",
            sspName = sspName,
            configInfo = configInfo,
            strategyId = strategyId,
            session = session,
            level = level
        )
    }

    fun logApplyCache(sspName: String, strategyId: Int = 0, session: String, level: Int) {
        val configInfo = getConfigInfo(sspName)
        AdLogger.tag("adlog").log("apply_cache")
        AdRepository.report(
            action = "apply_cache",
            sspName = sspName,
            configInfo = configInfo,
            strategyId = strategyId,
            session = session,
            level = level
        )
    }

    fun logApplyLaunch(sspName: String, session: String, time: Long) {
        getConfigInfo(sspName)
        AdLogger.tag("adlog").log("apply_launch , time = $time")
    }

    fun logEntranceLaunch(sspName: String, session: String, time: Long) {
        getConfigInfo(sspName)
        AdLogger.tag("adlog").log("entrance_launch , time = $time")
    }

    fun logConfigTime(sspName: String, session: String, time: Long) {
        getConfigInfo(sspName)
        AdLogger.tag("adlog").log("config_time , time = $time")
    }

    fun logApplySuccess(sspName: String, strategyId: Int, session: String, level: Int) {
        val configInfo = getConfigInfo(sspName)
        AdLogger.tag("adlog").log("apply_sucess")
        AdRepository.report(
            action = "apply_sucess",
            sspName = sspName,
            configInfo = configInfo,
            strategyId = strategyId,
            session = session,
            level = level
        )
    }

    /**
     * Unlike the other report calls here, this one also forwards errorCode and errorMsg to the
     * report.
     */
    fun logFail(sspName: String, strategyId: Int, errorCode: Int? = null, errorMsg: String? = null, session: String, level: Int) {
        val configInfo = getConfigInfo(sspName)
        AdLogger.tag("adlog").log("fail errorCode:$errorCode errorMessage=$errorMsg")
        AdRepository.report(
            action = "fail",
            sspName = sspName,
            configInfo = configInfo,
            strategyId = strategyId,
            session = session,
            level = level,
            errorCode = errorCode,
            errorMsg = errorMsg,
        )
    }

    fun logClickAd(sspName: String, strategyId: Int, session: String, level: Int) {
        val configInfo = getConfigInfo(sspName)
        AdLogger.tag("adlog").log("click_ad")
        AdRepository.report(
            action = "click_ad",
            sspName = sspName,
            configInfo = configInfo,
            strategyId = strategyId,
            session = session,
            level = level
        )
    }

    /**
     * The pre-stage loggers skip the config lookup. They send reportPre an empty session and level
     * -1, and adtype is passed as a string or null.
     */
    fun logPreRenderSuccess(showId: String?, adtype: Int? = null) {
        AdLogger.tag("adlog").log("pre_render_success")
        AdRepository.reportPre(
            action = "pre_render_success",
            showId = showId,
            adtype = adtype?.toString(),
            session = "",
            level = -1
        )
    }

    fun logPreApply(preload: Int, showId: String?, adtype: Int? = null) {
        AdLogger.tag("adlog").log("pre_apply")
        AdRepository.reportPre(
            action = "pre_apply",
            preload = preload,
            showId = showId,
            adtype = adtype?.toString(),
            session = "",
            level = -1
        )
    }

    fun logPreApplySuccess(preapply: Int? = null, preload: Int? = null, showId: String?, adtype: Int? = null) {
        AdLogger.tag("adlog").log("pre_apply_sucess")
        AdRepository.reportPre(
            action = "pre_apply_sucess",
            preload = preload,
            preapply = preapply,
            showId = showId,
            adtype = adtype?.toString(),
            session = "",
            level = -1
        )
    }

    fun logPreFail(errorCode: Int? = null, errorMsg: String? = null, showId: String? = null, adtype: Int? = null) {
        AdLogger.tag("adlog").log("pre_fail errorCode:$errorCode errorMessage=$errorMsg")
        AdRepository.reportPre(
            action = "pre_fail",
            errorCode = errorCode,
            errorMsg = errorMsg,
            showId = showId,
            adtype = adtype?.toString(),
            session = "",
            level = -1
        )
    }

    /**
     * The value received as shoeId is sent as showId.
     */
    fun logPreRemove(shoeId: String, preRemove: Int) {
        AdLogger.tag("adlog").log("pre_remove")
        AdRepository.reportPre(
            action = "pre_remove",
            preRemove = preRemove,
            showId = shoeId,
            session = "",
            level = -1
        )
    }

    fun logPreEntrance() {
        AdLogger.tag("adlog").log("pre_entrance")
        AdRepository.reportPre(
            action = "pre_entrance",
            session = "",
            level = -1
        )
    }

    fun logPreRenderFail(showId: String?, errorCode: Int? = null, errorMsg: String? = null, adtype: Int? = null) {
        AdLogger.tag("adlog").log("pre_render_fail errorCode:$errorCode errorMessage=$errorMsg")
        AdRepository.reportPre(
            action = "pre_render_fail",
            errorCode = errorCode,
            errorMsg = errorMsg,
            showId = showId,
            adtype = adtype?.toString(),
            session = "",
            level = -1
        )
    }

    fun logPreTimeout(showId: String?) {
        AdLogger.tag("adlog").log("pre_timeout")
        AdRepository.reportPre(
            action = "pre_timeout",
            showId = showId,
            session = "",
            level = -1
        )
    }

    /**
     * sspName may be null here, and getConfigInfo then returns null, so the report goes out
     * without config data.
     */
    fun logRenderSuccess(sspName: String? = null, strategyId: Int? = null, showId: String? = null, session: String, level: Int) {
        val configInfo = getConfigInfo(sspName)
        AdLogger.tag("adlog").log("render_sucess")
        AdRepository.report(
            action = "render_sucess",
            sspName = sspName,
            configInfo = configInfo,
            strategyId = strategyId,
            showId = showId,
            session = session,
            level = level
        )
    }

    fun logRenderFail(sspName: String? = null, strategyId: Int? = null, errorCode: Int? = null, errorMsg: String? = null, showId: String? = null, session: String, level: Int) {
        val configInfo = getConfigInfo(sspName)
        AdLogger.tag("adlog").log("render_fail errorCode:$errorCode errorMessage=$errorMsg")
        AdRepository.report(
            action = "render_fail",
            sspName = sspName,
            configInfo = configInfo,
            strategyId = strategyId,
            errorCode = errorCode,
            errorMsg = errorMsg,
            showId = showId,
            session = session,
            level = level
        )
    }

    /**
     * Only resolves the config; nothing is logged or reported, and the other parameters are not
     * read.
     */
    fun logZhikeAction(action: String, sspName: String? = "", strategyId: Int? = 0, zhike_act: String? = null, zhike_act_x_axis: String? = null, zhike_act_y_axis: String? = null, zhike_broadcast_time: String? = null) {
        getConfigInfo(sspName)
    }

    fun logPlayCompleted(sspName: String, strategyId: Int, session: String, level: Int) {
        val configInfo = getConfigInfo(sspName)
        AdLogger.tag("adlog").log("play_completed")
        AdRepository.report(
            action = "play_completed",
            sspName = sspName,
            configInfo = configInfo,
            strategyId = strategyId,
            session = session,
            level = level
        )
    }

    /**
     * Sets the size on the resolved config and on every script's contentObj, and does nothing when
     * the name resolves to no config. Under the unusualSspName redirect, it is that entry that
     * gets resized.
     */
    fun updateSize(name: String?, width: Int, height: Int) {
        getConfigInfo(name).also {
            it?.width = width
            it?.height = height
            it?.script?.forEach {
                it.contentObj?.width = width
                it.contentObj?.height = height
            }
        }
    }


    /**
     * extra is passed to the report unchanged, and a null adtype is sent as null rather than as a
     * string.
     */
    fun logLoading(sspName: String, strategyId: Int, sucai: String? = "", adclickDetail: String? = "", adtype: Int? = null, session: String, level: Int, extra :Map<String, String>? =null) {
        val configInfo = getConfigInfo(sspName)
        AdLogger.tag("adlog").log("loading")
        AdRepository.report(
            action = "loading",
            sspName = sspName,
            configInfo = configInfo,
            strategyId = strategyId,
            adclickDetail = adclickDetail,
            sucai = sucai,
            adtype = adtype?.toString(),
            session = session,
            level = level,
            extra = extra
        )
    }

    fun logLoadingCache(sspName: String, strategyId: Int = 0, sucai: String = "", adclickDetail: String = "", adtype: Int? = null, session: String, level: Int, extra :Map<String, String>? =null) {
        val configInfo = getConfigInfo(sspName)
        AdLogger.tag("adlog").log("loading_cache")
        AdRepository.report(
            action = "loading_cache",
            sspName = sspName,
            configInfo = configInfo,
            strategyId = strategyId,
            adclickDetail = adclickDetail,
            sucai = sucai,
            adtype = adtype?.toString(),
            session = session,
            level = level,
            extra = extra
        )
    }

    fun logClickBaidu(sspName: String, strategyId: Int, sucai: String? = "", adclickDetail: String? = "", adtype: Int? = null, session: String, level: Int) {
        val configInfo = getConfigInfo(sspName)
        AdLogger.tag("adlog").log("click_baidussp")
        AdRepository.report(
            action = "click_baidussp",
            sspName = sspName,
            configInfo = configInfo,
            strategyId = strategyId,
            adclickDetail = adclickDetail,
            sucai = sucai,
            adtype = adtype?.toString(),
            session = session,
            level = level
        )
    }

    /**
     * Reports with level -1, as logEntrance does, because the signature has no level parameter.
     */
    fun logUseCache(sspName: String, strategyId: Int = 0, session: String) {
        val configInfo = getConfigInfo(sspName)
        AdLogger.tag("adlog").log("use_cache")
        AdRepository.report(
            action = "use_cache",
            sspName = sspName,
            configInfo = configInfo,
            strategyId = strategyId,
            session = session,
            level = -1
        )
    }

    /**
     * Only the strategy id, in string form, reaches StrategyControl; sspName is not read. The same
     * holds for removeStrategy below.
     */
    fun updateStrategy(sspName: String, strategyId: Int) {
        StrategyControl.update(strategyId.toString())
    }

    fun removeStrategy(sspName: String, strategyId: Int) {
        StrategyControl.remove(strategyId.toString())
    }
}
