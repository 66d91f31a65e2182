package utils.download

/**
 * The steps of an APK download ([DownloadApkUtils]), told on the main thread.
 */
interface DownloadListener {
    fun onDownloadStart()
    fun onDownloadFailed(errorCode: Int, errorMessage: String)
    fun onDownloadFinish()
    fun onInstallStart()
}
