/*
 * Callbacks through which a download reports starting, succeeding or failing, finishing, and
 * failed retries.
 */
package download.utils

interface DownloadCallback {

    fun onDownloadStart()

    fun onDownloadSuccess()

    /**
     * Implementations inherit these defaults, because Kotlin forbids overriding methods from
     * redeclaring them.
     */
    fun onDownloadFail(errorCode:Int = 404,errorMessage:String = "DownloadFail")

    fun onDownloadFinish()

    fun onRetryFail(errorCode: Int = 500,retryCount:Int = 0,errorMessage: String = "DownloadFail")
}
