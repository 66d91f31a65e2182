package download.utils

import configs.Constants

/**
 * The ids the ad server is asked with.
 */
object AdConstants {
    fun getQid(): String = Constants.appConfig.qid
}
