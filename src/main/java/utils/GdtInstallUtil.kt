package utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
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

    /** From Android 7 the installer gets the package through the app's file provider (a file address would throw). */
    fun install(context: Context, apk: File) {
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", apk)
        } else Uri.fromFile(apk)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
