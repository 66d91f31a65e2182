package ad

import com.zm.common.Kue

/**
 * The app as the ad server knows it.
 */
object AppConfig {
    fun getAppId(): String = Kue.instance.context.packageName
}
