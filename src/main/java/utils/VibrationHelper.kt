package utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.zm.common.BaseApplication

/**
 * The phone's vibrator.
 */
object VibrationHelper {
    private val vibrator: Vibrator?
        get() = BaseApplication.getApp().getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

    fun vibrate(millis: Long) {
        val v = vibrator ?: return
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            v.vibrate(millis)
        }
    }

    fun cancel() {
        vibrator?.cancel()
    }
}
