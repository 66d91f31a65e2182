package ad.repository

import ad.AdView

/**
 * The outcome of an ad request for a placement: the loaded view, or why there is none.
 */
class AdLoadResult(
    val sspName: String,
    val strategyId: Int,
    val view: AdView?,
    val errorCode: Int? = null,
    val errorMessage: String? = null
) {
    fun isSuccess(): Boolean = view != null

    fun getAdId(): String = "$sspName#$strategyId"
}
