/*
 * Feeds the weather screen through many LiveData fields, which are filled in three ways. The first
 * is coroutines on GlobalScope that call WeatherRepository and post the result. The second is
 * kueOkHttp requests whose success and error callbacks check getErrorCode, parse the body with
 * parseEntity or parseList, and post an entity or null. The third is private trigger LiveData
 * mapped with switchMap: a setter stores a key, and the matching public stream swaps to the
 * LiveData the repository returns for that key. Every other write uses postValue, so values reach
 * observers later on the main thread; only the three trigger functions at the end use setValue.
 */
package com.cynemex.module.weather.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import com.google.gson.Gson
import com.cynemex.module.weather.data.AddCoin
import com.cynemex.module.weather.data.CCTVWeather
import com.cynemex.module.weather.data.DayHourEntity
import com.cynemex.module.weather.data.GoldenEggEntity
import com.cynemex.module.weather.data.NewsEntity
import com.cynemex.module.weather.data.NewsNaviBarEntity
import com.cynemex.module.weather.data.RainForecastEntity
import com.cynemex.module.weather.data.RandomCoin
import com.cynemex.module.weather.data.TaskEntity
import com.cynemex.module.weather.data.TwoDaysEntity
import com.cynemex.module.weather.data.VoiceInfoEntity
import com.cynemex.module.weather.data.WeatherAdviceData
import com.cynemex.module.weather.data.WidgetCheckEntity
import com.cynemex.module.weather.repository.WeatherRepository
import com.zm.common.Kue
import com.zm.common.util.Logger
import com.zm.common.util.ToastUtils
import configs.Constants
import configs.getErrorCode
import configs.getErrorMessage
import configs.kueOkHttp
import configs.parseEntity
import configs.parseList
import data.ActivityEntity
import data.CityListEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import service.weather.FloatAdEntity
import service.weather.FloatRedPackageList
import service.weather.PanelRedPackageList
import kotlin.math.roundToInt

/**
 * 天气页面 ViewModel
 */
class WeatherViewModel : ViewModel() {

    // ---------- 内部触发 ----------
    private val coinIndex = MutableLiveData<Int>()

    // ---------- 外部可观察数据 ----------
    val addCoinLiveData = MutableLiveData<AddCoin>()

    /**
     * Null means getTasks threw; an empty list means the server returned none.
     */
    val tasksLiveData = MutableLiveData<List<TaskEntity>?>()

    /**
     * Null is posted when the error code is nonzero or parsing throws; a network error posts
     * nothing, so the previous value stays.
     */
    val twoDaysLiveData = MutableLiveData<TwoDaysEntity?>()

    val activitiesLiveData = MutableLiveData<List<ActivityEntity>>()

    /**
     * Null is posted only when parsing throws; a nonzero error code only shows a toast.
     */
    val twentyFourHourLiveData = MutableLiveData<DayHourEntity?>()

    /**
     * Never set to null by the code shown: every failure path only shows a toast and keeps the
     * last value.
     */
    val fifteenDaysLiveData = MutableLiveData<DayHourEntity?>()

    val rainForecastLiveData = MutableLiveData<RainForecastEntity?>()

    val adviceLiveData = MutableLiveData<List<WeatherAdviceData>>()

    /**
     * True only when finishTask gets error code 0; any other code or a request error posts false.
     */
    val taskFinishedLiveData = MutableLiveData<Boolean>()

    val cityListLiveData = MutableLiveData<List<CityListEntity>>()

    /**
     * Null on a nonzero error code or a parse exception.
     */
    val floatAdLiveData = MutableLiveData<FloatAdEntity?>()

    val floatRedPackageListLiveData = MutableLiveData<FloatRedPackageList>()

    val panelRedPackageLiveData = MutableLiveData<PanelRedPackageList?>()

    /**
     * Filled by addFloatRedPackage, whose coin field is the amount the caller passed in, not a
     * server value.
     */
    val addFloatRedPackageCoinLiveData = MutableLiveData<AddCoin>()

    /**
     * Filled by addPanelRedPackage, on the same pattern as the float red package stream.
     */
    val addPanelCoinLiveData = MutableLiveData<AddCoin>()

    /**
     * Shared by loadGoldenEggs and openGoldenEgg, so observers cannot tell which request produced
     * a value or a null.
     */
    val goldenEggLiveData = MutableLiveData<GoldenEggEntity?>()

    // ---------- 其他触发 ----------
    private val cctvIndex = MutableLiveData<Int>()
    /**
     * Trigger values are always 1. LiveData dispatches every setValue, even an equal one, so each
     * trigger call runs the switchMap lambda again.
     */
    private val widgetCheckTrigger = MutableLiveData<Int>()
    /**
     * Drives batteryCheckLiveData in the same way the widget trigger drives widgetCheckLiveData.
     */
    private val batteryCheckTrigger = MutableLiveData<Int>()
    /**
     * The key set by setNaviRowKey; each new value fetches the matching navigation bar list.
     */
    private val naviRowKey = MutableLiveData<String>()

    /**
     * Shared by loadNaviNewsData and loadNextNewsData; null stands for either a parse failure or a
     * request error.
     */
    val newsLiveData = MutableLiveData<NewsEntity?>()

    private val voiceCityId = MutableLiveData<String>()
    /**
     * Holds the random amount from addLifeCoin, posted only after the server reports error code 0.
     */
    val lifeCoinLiveData = MutableLiveData<Int>()
    /**
     * Same as lifeCoinLiveData, but filled by addFloatFlagCoin.
     */
    val floatFlagCoinLiveData = MutableLiveData<Int>()

    // ---------- 仓库流 ----------
    val randomCoinLiveData: LiveData<List<RandomCoin>> = coinIndex.switchMap { WeatherRepository.getCoinList(it) }
    /**
     * Each value set by selectCctv asks the repository for that CCTV weather stream.
     */
    val cctvWeatherLiveData: LiveData<CCTVWeather> = cctvIndex.switchMap { WeatherRepository.getCCTVWeather(it) }
    /**
     * The trigger value is ignored; only the fact that it changed matters.
     */
    val widgetCheckLiveData: LiveData<WidgetCheckEntity> = widgetCheckTrigger.switchMap { WeatherRepository.getWidgetCheck() }
    /**
     * Works like the widget check, but calls getBatteryCheck.
     */
    val batteryCheckLiveData: LiveData<WidgetCheckEntity> = batteryCheckTrigger.switchMap { WeatherRepository.getBatteryCheck() }
    /**
     * The code string from setNaviRowKey is passed straight to getNewsNavi.
     */
    val newsNaviBarLiveData: LiveData<List<NewsNaviBarEntity>> = naviRowKey.switchMap { WeatherRepository.getNewsNavi(it) }
    /**
     * The city id from setVoiceCityId is passed straight to getVoiceInfo.
     */
    val voiceInfoLiveData: LiveData<VoiceInfoEntity> = voiceCityId.switchMap { WeatherRepository.getVoiceInfo(it) }

    // ===================== 协程加载 =====================

    /** 加载任务列表 */
    fun loadTasks() {
        // GlobalScope is not tied to this ViewModel, so the coroutine keeps running and can still
        // post after the ViewModel is cleared.
        GlobalScope.launch {
            try {
                val tasks = WeatherRepository.getTasks()
                tasksLiveData.postValue(tasks)
            } catch (e: Exception) {
                // Any exception from getTasks is turned into null instead of escaping the
                // coroutine.
                tasksLiveData.postValue(null)
            }
        }
    }

    /** 加载活动列表（同时缓存到 Constants） */
    fun loadActivities() {
        GlobalScope.launch {
            val list = WeatherRepository.getActivityList()
            // Constants is updated before the post, so code that reads Constants from an observer
            // sees the same list.
            Constants.setActivities(list)
            activitiesLiveData.postValue(list)
        }
    }

    /** 加载面板红包 */
    fun loadPanelFloatRedPackage() {
        GlobalScope.launch {
            // Waits 2500 ms before fetching. Calling this twice within that window starts two
            // coroutines, and both post their results.
            delay(2500)
            val panelList = WeatherRepository.getPanelRedPackage()
            panelRedPackageLiveData.postValue(panelList)
        }
    }

    /** 获取悬浮红包 */
    fun getFloatRedPackage(count: Int = 0) {
        GlobalScope.launch {
            // count is passed through unchanged and defaults to 0.
            val list = WeatherRepository.getUserFloatRedPackage(count)
            floatRedPackageListLiveData.postValue(list)
        }
    }

    /** 加载生活助手 */
    fun loadLifeAssistant(cityId: String) {
        GlobalScope.launch {
            val list = WeatherRepository.getLifeAssistant(cityId)
            adviceLiveData.postValue(list)
        }
    }

    // ===================== 网络请求 =====================

    /** 完成任务 */
    fun finishTask(taskId: Int) {
        // Posts false both for a nonzero error code and for a request error, so observers cannot
        // tell the two apart.
        kueOkHttp(Kue.instance.context).execute {
            url = "/bddTask/finishTask"
            data = mapOf("id" to taskId)
            isSynch = false
            onSuccess { body ->
                val errCode = getErrorCode(body)
                if (errCode == 0) {
                    taskFinishedLiveData.postValue(true)
                } else {
                    taskFinishedLiveData.postValue(false)
                }
            }
            onError { taskFinishedLiveData.postValue(false) }
        }
    }

    /** 加载两日天气 */
    fun loadWeatherInfo(cityId: String) {
        kueOkHttp(Kue.instance.context).execute {
            url = "/weather/twoDays"
            data = mapOf("city_id" to cityId)
            isSynch = false
            onSuccess { body ->
                try {
                    // This request registers no onError, so a network failure leaves
                    // twoDaysLiveData untouched.
                    val errCode = getErrorCode(body)
                    if (errCode == 0) {
                        val entity = parseEntity(body, TwoDaysEntity::class.java)
                        Logger.tag("WeatherViewModel").d("city_id : $cityId")
                        Logger.tag("WeatherViewModel").d("entity : $entity")
                        twoDaysLiveData.postValue(entity)
                    } else {
                        // The toast uses the server message; the catch branch below reads the same
                        // body again for its toast.
                        ToastUtils.show(getErrorMessage(body))
                        twoDaysLiveData.postValue(null)
                        Logger.tag("WeatherViewModel").d("city_id : $cityId")
                        Logger.tag("WeatherViewModel").d("entity : null")
                    }
                } catch (e: Exception) {
                    ToastUtils.show(getErrorMessage(body))
                    twoDaysLiveData.postValue(null)
                    Logger.tag("WeatherViewModel").d("city_id : $cityId")
                    Logger.tag("WeatherViewModel").d("entity : null")
                }
            }
        }
    }


    /** 加载城市列表 */
    fun loadCityList() {
        kueOkHttp(Kue.instance.context).execute {
            url = "/city/userCityList"
            isSynch = false
            onSuccess { body ->
                if (getErrorCode(body) == 0) {
                    // The location city is added first so that it wins the de-duplication below.
                    val resultList = ArrayList<CityListEntity>()
                    val localCity = Constants.getLocationCity()
                    if (localCity.isNotEmpty()) {
                        // A stored value such as "A#B" splits into two parts and becomes an entry;
                        // a value with no "#" or with more than one is skipped.
                        val split = localCity.split("#")
                        if (split.size == 2) {
                            resultList.add(CityListEntity(null, split[0], split[1]))
                        }
                    }
                    // Server cities follow the location city in response order.
                    resultList.addAll(parseList(body, CityListEntity::class.java))
                    // 按 city_id 去重后缓存
                    val cityIdSet = HashSet<String?>()
                    // HashSet.add returns false for a city_id already seen, so only the first
                    // entry for each id is kept. Entries with a null city_id also count as one id,
                    // so only the first of them survives.
                    val finalList = ArrayList<CityListEntity>()
                    for (item in resultList) {
                        if (cityIdSet.add(item.city_id)) {
                            finalList.add(item)
                        }
                    }
                    // The de-duplicated list is saved as JSON under "city_list_data". apply()
                    // writes asynchronously, so the post below does not wait for the disk write.
                    val editor = Kue.instance.sharedPreferences.edit()
                    editor.putString("city_list_data", Gson().toJson(finalList))
                    editor.apply()
                    cityListLiveData.postValue(finalList)
                } else {
                    // On a nonzero error code nothing is posted or cached; only the toast appears.
                    ToastUtils.show("获取城市信息失败，请稍后重试")
                }
            }
        }
    }

    /** 随机硬币 */
    fun setCoinIndex(time: Int) {
        // The value is only used as the argument to getCoinList through the switchMap on
        // coinIndex.
        coinIndex.postValue(time)
    }

    /** 加载十五日天气 */
    fun loadWeather15Data(cityId: String) {
        kueOkHttp(Kue.instance.context).execute {
            url = "/weather/fifteenDays"
            data = mapOf("city_id" to cityId)
            isSynch = false
            onSuccess { body ->
                try {
                    // A nonzero error code shows the server message and keeps the last fifteen-day
                    // value.
                    val errCode = getErrorCode(body)
                    if (errCode == 0) {
                        val entity = parseEntity(body, DayHourEntity::class.java)
                        fifteenDaysLiveData.postValue(entity)
                    } else {
                        ToastUtils.show(getErrorMessage(body))
                    }
                } catch (e: Exception) {
                    ToastUtils.show(getErrorMessage(body))
                }
            }
        }
    }

    /** 加载二十四小时天气 */
    fun loadWeather24Data(cityId: String) {
        kueOkHttp(Kue.instance.context).execute {
            url = "/weather/twentyFour"
            data = mapOf("city_id" to cityId)
            isSynch = false
            onSuccess { body ->
                try {
                    val errCode = getErrorCode(body)
                    if (errCode == 0) {
                        val entity = parseEntity(body, DayHourEntity::class.java)
                        twentyFourHourLiveData.postValue(entity)
                    } else {
                        ToastUtils.show(getErrorMessage(body))
                    }
                } catch (e: Exception) {
                    // Unlike the nonzero error code branch, a parse exception clears the stream
                    // with null.
                    twentyFourHourLiveData.postValue(null)
                }
            }
        }
    }

    /** 获取新闻导航栏 */
    fun setNaviRowKey(code: String) {
        // Posting a new code makes newsNaviBarLiveData switch to a fresh repository request.
        naviRowKey.postValue(code)
    }

    /** 获取栏目新闻 */
    fun loadNaviNewsData(
        columnId: String, column: String,
        qid: String, page: Int,
        temp: Double, size: Int = 8
    ) {
        kueOkHttp(Kue.instance.context).execute {
            url = "/news/getNewsList"
            // size defaults to 8; temp is sent as a Double along with the column fields.
            data = mapOf(
                    "column_id" to columnId,
                    "column" to column,
                    "qid" to qid,
                    "page" to page,
                    "size" to size,
                    "temp" to temp
                )
            isSynch = false
            onSuccess { body ->
                try {
                    // No error code check is made here; whatever parseEntity returns is posted,
                    // and only an exception leads to null.
                    val entity = parseEntity(body, NewsEntity::class.java)
                    newsLiveData.postValue(entity)
                } catch (e: Exception) {
                    newsLiveData.postValue(null)
                }
            }
            onError { newsLiveData.postValue(null) }
        }
    }

    /** 获取天气语音播报信息 */
    fun setVoiceCityId(cityId: String) {
        // Each city id posted here triggers getVoiceInfo through the switchMap on voiceCityId.
        voiceCityId.postValue(cityId)
    }

    /** 两小时降水信息 */
    fun loadTwoHourForecast(cityId: String) {
        kueOkHttp(Kue.instance.context).execute {
            url = "/weather/rainLive"
            data = mapOf("city_id" to cityId)
            isSynch = false
            onSuccess { body ->
                try {
                    val errCode = getErrorCode(body)
                    if (errCode == 0) {
                        val entity = parseEntity(body, RainForecastEntity::class.java)
                        rainForecastLiveData.postValue(entity)
                    } else {
                        ToastUtils.show(getErrorMessage(body))
                        rainForecastLiveData.postValue(null)
                    }
                } catch (e: Exception) {
                    // The stack trace is printed, and null is posted so observers can clear the
                    // rain panel.
                    e.printStackTrace()
                    rainForecastLiveData.postValue(null)
                }
            }
        }
    }


    /** 加载下一页新闻 */
    fun loadNextNewsData(mData: Map<String, String>) {
        kueOkHttp(Kue.instance.context).execute {
            url = "/news/getNewsList"
            // The map is sent as is, so callers must supply the same keys that loadNaviNewsData
            // builds, such as page and column_id.
            data = mData
            isSynch = false
            onSuccess { body ->
                try {
                    val entity = parseEntity(body, NewsEntity::class.java)
                    newsLiveData.postValue(entity)
                } catch (e: Exception) {
                    newsLiveData.postValue(null)
                }
            }
            onError { newsLiveData.postValue(null) }
        }
    }

    /** 增加金币 */
    fun addCoin(type: Int, scene: Int, scene2: Int = 0) {
        GlobalScope.launch {
            // A null result posts nothing. Otherwise type becomes position, scene becomes coin,
            // scene2 becomes isDouble, and chip is copied from the result.
            val chip = WeatherRepository.addCoin(type, scene, scene2)
            if (chip != null) {
                val addCoin = AddCoin(
                    position = type,
                    coin = scene,
                    isDouble = scene2,
                    chip = chip.chip
                )
                addCoinLiveData.postValue(addCoin)
            }
        }
    }

    /** 悬浮红包领取金币 */
    fun addFloatRedPackage(type: Int, config: Int, chip: Int) {
        GlobalScope.launch {
            // Posts only when the repository returns true; coin is the chip value the caller
            // passed in.
            if (WeatherRepository.addFloatRedPackageCoin(type, config)) {
                val addCoin = AddCoin(
                    position = type,
                    coin = chip,
                    isDouble = 0
                )
                addFloatRedPackageCoinLiveData.postValue(addCoin)
            }
        }
    }

    fun addFloatFlagCoin() {
        GlobalScope.launch {
            // Math.random()*10 lies in [0,10), and roundToInt turns it into 0..10, so the amount
            // is 95..105. For example, 0.37 gives 3.7, which rounds to 4, for 99. The ends 95 and
            // 105 come up half as often as the middle values.
            val random = (Math.random() * 10).roundToInt() + 95
            val result = WeatherRepository.addFloatFlagCoin(random)
            // The safe call makes a null result compare unequal to 0, so nothing is posted.
            if (result?.errorCode == 0) {
                floatFlagCoinLiveData.postValue(random)
            }
        }
    }

    fun addLifeCoin() {
        GlobalScope.launch {
            val random = (Math.random() * 10).roundToInt() + 95
            // Same draw as addFloatFlagCoin, sent to a different repository endpoint.
            val result = WeatherRepository.addLifeCoin(random)
            if (result?.errorCode == 0) {
                lifeCoinLiveData.postValue(random)
            }
        }
    }

    /** 面板红包领取金币 */
    fun addPanelRedPackage(type: Int, coinNum: Int) {
        GlobalScope.launch {
            // Only type is sent to the server; coinNum is used just for the posted AddCoin.
            if (WeatherRepository.addPanelRedPackageCoin(type)) {
                val addCoin = AddCoin(
                    position = type,
                    coin = coinNum,
                    isDouble = 0
                )
                addPanelCoinLiveData.postValue(addCoin)
            }
        }
    }

    /** 加载悬浮广告配置 */
    fun loadFloatAd() {
        kueOkHttp(Kue.instance.context).execute {
            url = "/floatRedPackage/setting"
            isSynch = false
            onSuccess { body ->
                try {
                    val errCode = getErrorCode(body)
                    // Only error code 0 yields an entity; any other code posts null.
                    if (errCode == 0) {
                        val entity = parseEntity(body, FloatAdEntity::class.java)
                        floatAdLiveData.postValue(entity)
                    } else {
                        floatAdLiveData.postValue(null)
                    }
                } catch (e: Exception) {
                    floatAdLiveData.postValue(null)
                }
            }
        }
    }

    /** 加载金蛋广告数据 */
    fun loadGoldenEggs() {
        kueOkHttp(Kue.instance.context).execute {
            url = "/floatRedPackage/getFloatAdList"
            // Sets no url parameters and leaves isSynch at the client's default; the body is
            // parsed without an error code check.
            onSuccess { body ->
                try {
                    val entity = parseEntity(body, GoldenEggEntity::class.java)
                    goldenEggLiveData.postValue(entity)
                } catch (e: Exception) {
                    goldenEggLiveData.postValue(null)
                }
            }
            onError {
                goldenEggLiveData.postValue(null)
            }
        }
    }

    /** 打开金蛋广告 */
    fun openGoldenEgg(typeNum: Int, id: String, coinNum: Int) {
        kueOkHttp(Kue.instance.context).execute {
            url = "/floatRedPackage/openFloatAd"
            // The id argument is sent under the key "title", and typeNum under "position".
            data = mapOf("position" to typeNum, "title" to id, "coin" to coinNum)
            isSynch = false
            onSuccess { body ->
                try {
                    val entity = parseEntity(body, GoldenEggEntity::class.java)
                    goldenEggLiveData.postValue(entity)
                } catch (e: Exception) {
                    goldenEggLiveData.postValue(null)
                }
            }
            onError {
                goldenEggLiveData.postValue(null)
            }
        }
    }

    /** 触发电池检查 */
    fun triggerBatteryCheck() = batteryCheckTrigger.setValue(1)

    /** 触发组件检查 */
    fun triggerWidgetCheck() = widgetCheckTrigger.setValue(1)

    /** 加载央视天气 */
    fun selectCctv(cctvId: Int) = cctvIndex.setValue(cctvId)
}
