/*
 * Fetches the popup config from "/pop/configs", records its uid, pre-downloads its picture and
 * saves it through OperateConfigStore. It then posts whether the config changed on a LiveEventBus
 * channel named after this class; a request error posts false. Fragments subscribe with
 * observeConfigUpdates. On each event the observer reads the cached config and passes it, with the
 * fragment's checker and the changed flag, to OperateStrategy.show.
 */
package com.ixrefen.module.weather.operate

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cynemex.module.weather.data.OperateConfig
import com.cynemex.module.weather.operate.check.ShowCondition
import com.cynemex.module.weather.operate.strategy.OperateStrategy
import com.zm.common.BaseApplication
import com.zm.common.Kue
import configs.Constants
import configs.kueOkHttp
import configs.parseEntity
import java.util.concurrent.TimeUnit
import timber.log.Timber

object OperateManager {

    /** 加载运营配置 */
    fun loadConfig() {
        kueOkHttp(Kue.instance.context)
            .execute {
                url = "/pop/configs"
                onSuccess { response ->
                    val newConfig = parseEntity(response, OperateConfig::class.java)
                    //保存配置下发的uid
                    if (newConfig.uid > 0) {
                        Constants.setOperateUid(newConfig.uid)
                    }
                    // 预先下载图片，失败时忽略
                    kotlin.runCatching {
                        // Blocks the callback's thread for up to 10 seconds. Any failure,
                        // including a timeout, is swallowed so that saving still happens.
                        Glide.with(BaseApplication.getApp())
                            .downloadOnly()
                            .load(newConfig.pic)
                            .submit()
                            .get(10, TimeUnit.SECONDS)
                    }

                    val updated = OperateConfigStore.saveConfigIfChanged(Constants.getOperateUid(), newConfig, BaseApplication.getApp())
                    LiveEventBus.get(OperateManager::class.java.simpleName, Boolean::class.java)
                        .postOrderly(updated)
                }
                onError {
                    LiveEventBus.get(OperateManager::class.java.simpleName, Boolean::class.java)
                        .postOrderly(false)
                }
            }
    }

    class UpdateObserver<T>(
        private val fragment: Fragment,
        private val checker: ShowCondition
    ) : Observer<Boolean> {
        override fun onChanged(update: Boolean) {
            val operateConfig = OperateConfigStore.getOperateConfig(
                Constants.getOperateUid(),
                fragment.activity ?: BaseApplication.getApp()
            )

            // Without a cached config nothing is shown. After a request error, a previously cached
            // config is still passed on with update false.
            if (operateConfig != null) {
                Timber.tag("OperateManager").d("update : $update")
                OperateStrategy.show(operateConfig, fragment, checker, update)
            }
        }
    }

    /** 订阅更新触发 */
    fun observeConfigUpdates(
        fragment: Fragment,
        checker: ShowCondition
    ) {
        // The fragment is the lifecycle owner, so delivery follows its lifecycle.
        LiveEventBus.get(OperateManager::class.java.simpleName, Boolean::class.java)
            .observe(fragment, UpdateObserver<Any>(fragment, checker))
    }

}
