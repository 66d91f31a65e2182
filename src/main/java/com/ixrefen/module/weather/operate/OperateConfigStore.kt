/*
 * Persists the popup config for each uid in the "operate_config" SharedPreferences, along with
 * today's show count and show periods. Those are stored under keys that extend the config key with
 * the day of the year. saveConfigIfChanged compares the stored and new configs. On a change it
 * deletes the config key and every key derived from it, so per-day statistics restart with each
 * new config.
 */
package com.ixrefen.module.weather.operate

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cynemex.module.weather.data.OperateConfig
import com.cynemex.module.weather.data.OperateConfigPeriod
import java.util.Calendar

object OperateConfigStore {

    private val gson = Gson()

    /** 保存配置并判断是否有更新 */
    fun saveConfigIfChanged(uid: Int, newConfig: OperateConfig, context: Context): Boolean {
        val sp = context.getSharedPreferences("operate_config", Context.MODE_PRIVATE)
        val key = "operate_config_$uid"

        val isChanged = kotlin.runCatching {
            val oldJson = sp.getString(key, null)
            val newJson = gson.toJson(newConfig)
            val oldMd5 = Md5Util.md5(oldJson)
            val newMd5 = Md5Util.md5(newJson)

            val sameContent = oldMd5 == newMd5
            val oldConfig = if (sameContent) gson.fromJson(oldJson, OperateConfig::class.java) else null
            // The config counts as unchanged only when the serialized contents hash equally and
            // the stored pop_id equals the new one; anything else is reported as changed.
            !(sameContent && oldConfig?.pop_id == newConfig.pop_id)
        }
        // If the comparison throws, the new config is still written, but the old statistics are
        // kept and the method returns false.
        if (isChanged.isSuccess) {
            if (isChanged.getOrNull() == true){
                //内容变了，清除老的缓存统计数据
                sp.all.keys.forEach {keys->
                    if(keys == key || keys.startsWith("${key}_")) {
                        sp.edit().remove(keys).apply()
                    }
                }
                // Written after the removals, because the loop also deletes the config key itself.
                sp.edit().putString(key, gson.toJson(newConfig)).apply()
            }
        }else{
            sp.edit().putString(key, gson.toJson(newConfig)).apply()
        }
        return isChanged.isSuccess && isChanged.getOrNull() == true
    }

    /** 获取缓存的弹窗配置 */
    fun getOperateConfig(uid: Int, context: Context): OperateConfig? {
        val sp = context.getSharedPreferences("operate_config", Context.MODE_PRIVATE)
        val json = sp.getString("operate_config_$uid", null) ?: return null
        return gson.fromJson(json, OperateConfig::class.java)
    }

    /** 记录当天的展示次数 */
    fun recordShow(uid: Int, context: Context) {
        val cal = Calendar.getInstance()
        val day = cal.get(Calendar.DAY_OF_YEAR)
        val sp = context.getSharedPreferences("operate_config", Context.MODE_PRIVATE)
        // A new day produces a new key, so the count starts again from 0 without any explicit
        // reset.
        val key = "operate_config_${uid}_${day}_show_count"
        val count = sp.getInt(key, 0)
        sp.edit().putInt(key, count + 1).apply()
    }

    /** 获取当天的展示次数 */
    fun getShowCount(uid: Int, context: Context): Int {
        val day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        val sp = context.getSharedPreferences("operate_config", Context.MODE_PRIVATE)
        val key = "operate_config_${uid}_${day}_show_count"
        return sp.getInt(key, 0)
    }

    /** 获取当天所有展示时间段 */
    fun getShowPeriods(uid: Int, context: Context): List<OperateConfigPeriod>? {
        val day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        val sp = context.getSharedPreferences("operate_config", Context.MODE_PRIVATE)
        val key = "operate_config_${uid}_${day}_show_period"
        // Null means no period has been recorded today.
        val json = sp.getString(key, null) ?: return null
        return gson.fromJson(json, object : TypeToken<List<OperateConfigPeriod>>() {}.type)
    }

    /** 添加当天的展示时间段 */
    fun addShowPeriod(uid: Int, period: OperateConfigPeriod, context: Context) {
        val day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        val sp = context.getSharedPreferences("operate_config", Context.MODE_PRIVATE)
        val key = "operate_config_${uid}_${day}_show_period"
        val json = sp.getString(key, null)
        // Gson returns null for a null string, so the first period of the day starts a fresh list.
        val list: MutableList<OperateConfigPeriod> =
            gson.fromJson<MutableList<OperateConfigPeriod>>(json, object : TypeToken<MutableList<OperateConfigPeriod>>() {}.type)
                ?: mutableListOf()
        list.add(period)
        sp.edit().putString(key, gson.toJson(list)).apply()
    }
}
