package ad.view.tt

import android.app.Activity
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.ISplashClickEyeListener
import com.bytedance.sdk.openadsdk.TTSplashAd
import java.lang.ref.WeakReference

/**
 * The splash ad's "click-eye" hand-off: the activity and container the splash showed in, for the
 * SDK's small window that may stay after the splash.
 */
class SplashClickEyeListener(
    activity: Activity?,
    val splashAd: TTSplashAd,
    container: ViewGroup?,
    val isSplashView: Boolean
) : ISplashClickEyeListener {
    val activity = WeakReference(activity)
    val container = WeakReference(container)
}
