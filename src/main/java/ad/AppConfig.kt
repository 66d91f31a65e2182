package ad

import com.zm.common.Kue

/**
 * The app as the ad SDKs and the ad server know it.
 */
object AppConfig {
    val appId: String get() = Kue.instance.context.packageName

    const val isDebug = com.cynemex.weather.AppConfig.DEBUG
}
