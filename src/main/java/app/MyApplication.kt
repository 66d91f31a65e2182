package app

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.utils.Consts
import com.cynemex.weather.receiver.NotificationReceiver
import com.zm.common.BaseApplication
import com.zm.common.util.Logger
import timber.log.Timber

/**
 * The app: the app context, the route tables, the log and the hourly weather tick.
 */
class MyApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        registerRouteTables()
        ARouter.init(this)
        registerReceiver(NotificationReceiver(), IntentFilter(Intent.ACTION_TIME_TICK))
    }

    /**
     * Hands ARouter the route tables as its register plugin would: its start-up reads this list
     * instead of scanning the app's dex files, on a device as under a JVM.
     */
    private fun registerRouteTables() {
        val info = packageManager.getPackageInfo(packageName, 0)
        getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, Context.MODE_PRIVATE).edit()
            .putStringSet(Consts.AROUTER_SP_KEY_MAP, ROUTE_TABLES.map { "${Consts.ROUTE_ROOT_PAKCAGE}.$it" }.toSet())
            .putString(Consts.LAST_VERSION_NAME, info.versionName)
            .putInt(Consts.LAST_VERSION_CODE, info.versionCode)
            .apply()
    }

    companion object {
        private val ROUTE_TABLES = listOf(
            "ARouter\$\$Root\$\$app",
            "ARouter\$\$Providers\$\$app",
            "ARouter\$\$Root\$\$module_mine",
            "ARouter\$\$Providers\$\$module_mine",
            "ARouter\$\$Root\$\$module_task",
            "ARouter\$\$Providers\$\$module_task",
            "ARouter\$\$Root\$\$module_weather",
            "ARouter\$\$Root\$\$arouterapi",
            "ARouter\$\$Providers\$\$arouterapi",
            "ARouter\$\$Root\$\$module_calendar",
            "ARouter\$\$Providers\$\$module_calendar",
        )

        /** The daily online report: the user is active today. */
        @JvmStatic
        fun onReportOnline() {
            Logger.tag("MyApplication").d("online")
        }
    }
}
