package download.utils

import android.view.View
import com.bytedance.sdk.openadsdk.TTSplashAd
import java.lang.ref.WeakReference

/**
 * Keeps the splash ad whose small "click-eye" window may stay on the screen after the splash,
 * with the window it floats in.
 */
class SplashClickEyeManager private constructor() {
    private var splashAd: WeakReference<TTSplashAd>? = null
    private var decorView: WeakReference<View>? = null

    fun bind(ad: TTSplashAd, decor: View?) {
        splashAd = WeakReference(ad)
        decorView = decor?.let { WeakReference(it) }
    }

    companion object {
        private val manager by lazy { SplashClickEyeManager() }

        @JvmStatic
        fun getInstance() = manager
    }
}
