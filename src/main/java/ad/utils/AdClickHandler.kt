package ad.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import download.utils.DownloadEntrance
import kotlin.reflect.KClass

/** Handles a tap on a self-run ad: downloads the ad's app, or opens its page. */
class AdClickHandler {
    private var entrance: DownloadEntrance? = DownloadEntrance()

    fun downloadApk(activity: Activity, clazz: KClass<out Any>, url: String, tag: String, sspName: String, strategyId: Int) {
        entrance?.startDownload(activity, clazz, url, tag, sspName, strategyId, null)
    }

    fun openUrl(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** The screen is gone: no more downloads are started for it. */
    fun release() {
        entrance = null
    }
}
