package download.utils

import configs.Constants

/**
 * The ids the ad SDKs and the ad server are asked with.
 */
object AdConstants {
    fun getQid(): String = Constants.appConfig.qid

    val userId: String get() = Constants.userId
}
