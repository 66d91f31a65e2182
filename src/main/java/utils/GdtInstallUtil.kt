package utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zm.common.Kue
import java.io.File

/**
 * Apps whose download an ad started: the packages downloaded to the app's "apk" folder that are
 * not installed.
 */
object GdtInstallUtil {

    private fun downloads(): List<File> {
        val context = Kue.instance.context
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "apk")
        return dir.listFiles { f -> f.extension == "apk" }?.filter { apk ->
            val info = context.packageManager.getPackageArchiveInfo(apk.path, 0) ?: return@filter false
            runCatching { context.packageManager.getPackageInfo(info.packageName, 0) }.isFailure
        }.orEmpty().sortedByDescending { it.lastModified() }
    }

    /** Calls [onFound] with the newest such package, or with each of them when [newestOnly] is false. */
    fun checkInstall(newestOnly: Boolean, onFound: (File) -> Unit) {
        val apks = downloads()
        if (newestOnly) apks.firstOrNull()?.let(onFound) else apks.forEach(onFound)
    }

    fun install(context: Context, apk: File) {
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
