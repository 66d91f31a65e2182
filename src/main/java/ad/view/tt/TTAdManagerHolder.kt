package ad.view.tt

import ad.AppConfig
import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import magic.oaid.OaidHelper
import selviria.ad.R

object TTAdManagerHolder {
    private const val TAG = "TTAdSdkAd"
    private var isInit = false
    var ttAdManager: TTAdManager? = null

    private fun buildConfig(context: Context): TTAdConfig {
        return TTAdConfig.Builder()
                .appId(AppConfig.appId)
                .useTextureView(true)
                .appName(context.resources.getString(R.string.ad_app_name))
                .titleBarTheme(1)
                .allowShowNotify(true).allowShowPageWhenScreenLock(true).debug(
                        AppConfig.isDebug)
                .directDownloadNetworkType(4, 5)
                .supportMultiProcess(false)
                /**
                 * oaid通道
                 */
                .customController(object : TTCustomController() {
                    // The SDK asks for the OAID through this controller, which uses the context
                    // passed to buildConfig.
                    override fun getDevOaid(): String {
                        return OaidHelper.getOaid(context)
                    }
                })
                .asyncInit(true)
                .build()
    }

    private fun doInit(context: Context) {
        // The flag makes init run only once; later calls are ignored, even with a different
        // context.
        if (!isInit) {
            TTAdSdk.init(context, buildConfig(context))
            ttAdManager = TTAdSdk.getAdManager()
            // Set only after TTAdSdk.init returns, so if init throws the flag stays false and the
            // next call tries again.
            isInit = true
        }
    }

    fun get(): TTAdManager? {
        if (!isInit) {
            // Before init, debug builds fail fast, while release builds return the still-null
            // manager.
            if (AppConfig.isDebug) {
                throw RuntimeException("TTAdSdk is not init, please check.")
            }
        }
        return ttAdManager
    }

    fun init(context: Context) {
        doInit(context)
    }
}
