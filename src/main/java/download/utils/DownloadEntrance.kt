/*
 * Logs the tap, then opens non-apk links with an ACTION_VIEW intent; apk links are fetched on a
 * new thread into an "apk" folder, with start, finish and failure reported to AdConfigManager and
 * the saved file passed to GdtInstallUtil.
 */
package download.utils

import ad.repository.AdConfigManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import utils.GdtInstallUtil
import java.io.File
import java.net.URL
import kotlin.concurrent.thread
import kotlin.reflect.KClass

/**
 * Where a tap on a self-run ad leads: an app's package (.apk) is downloaded into the app's "apk"
 * folder and offered for install; any other link opens in the browser.
 */
class DownloadEntrance {
    fun startDownload(
        context: Context, clazz: KClass<out Any>, url: String, tag: String, sspName: String, strategyId: Int,
        containerTag: String?
    ) {
        AdLogger.tag(tag).log("${clazz.simpleName} opens $url (${containerTag ?: ""})")
        // Any url containing ".apk" anywhere, even in its query, is treated as a package.
        if (!url.contains(".apk")) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return
        }
        val app = context.applicationContext
        AdConfigManager.logApkDownloadStart(sspName, strategyId)
        thread {
            try {
                val dir = File(app.getExternalFilesDir(null) ?: app.filesDir, "apk").apply { mkdirs() }
                // Uses the url's last path segment cut to a bare name; an empty, "." or ".." name
                // falls back to the url's hash plus ".apk".
                val apk = File(dir, Uri.parse(url).lastPathSegment?.let { File(it).name }?.takeIf { it.isNotEmpty() && it != "." && it != ".." } ?: "${url.hashCode()}.apk")
                URL(url).openStream().use { input -> apk.outputStream().use { input.copyTo(it) } }
                AdConfigManager.logApkDownloadFinish(sspName, strategyId)
                GdtInstallUtil.install(app, apk)
            } catch (e: Exception) {
                // Every failure is reported with code 404 and the exception message.
                AdConfigManager.logApkDownloadFail(sspName, strategyId, 404, e.message)
            }
        }
    }
}
