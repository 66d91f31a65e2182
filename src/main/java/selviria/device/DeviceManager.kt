package selviria.device

import android.provider.Settings
import configs.Constants
import com.zm.common.Kue
import magic.oaid.OaidHelper
import java.util.UUID

/**
 * The device's ids: the udi the server knows the device by, and the install's qid.
 */
object DeviceManager {

    interface OnQidUpdateListener {
        fun onQidUpdate(update: Boolean, extended: Map<String, String?>)
    }

    private var listener: OnQidUpdateListener? = null

    /** A qid update that came before the listener, handed to it when it is set. */
    private var pendingQid: String? = null

    /** Takes the install's qid from the app's meta-data "qid", when it has one. */
    fun initialize() {
        val context = Kue.instance.context
        val info = context.packageManager.getApplicationInfo(context.packageName, android.content.pm.PackageManager.GET_META_DATA)
        val qid = info.metaData?.get("qid")?.toString() ?: return
        if (qid != Constants.appConfig.qid) {
            Constants.appConfig.qid = qid
            listener?.onQidUpdate(true, mapOf("qid" to qid)) ?: run { pendingQid = qid }
        }
    }

    /** Makes the udi, from the advertising id or the Android id, on a background thread. */
    fun requestDeviceInfo(callback: () -> Unit) {
        Thread {
            synchronized(this) {
                if (Constants.appConfig.udi.isEmpty()) {
                val context = Kue.instance.context
                val id = OaidHelper.getOaid(context).ifEmpty {
                    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
                }.ifEmpty { UUID.randomUUID().toString() }
                Constants.appConfig.udi = UUID.nameUUIDFromBytes(id.toByteArray()).toString().replace("-", "")
                }
            }
            callback()
        }.start()
    }

    fun setOnQidUpdateListener(listener: OnQidUpdateListener) {
        this.listener = listener
        pendingQid?.let { listener.onQidUpdate(true, mapOf("qid" to it)) }
        pendingQid = null
    }
}
