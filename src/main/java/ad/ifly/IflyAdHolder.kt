package ad.ifly

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.iflytek.voiceads.IFLYVideoAd
import com.iflytek.voiceads.conn.VideoDataRef

/**
 * A cached iFlytek video ad waiting to be played by IFLYRewardVideoActivity, kept under its ad's
 * key with the ad's close callback and, once shown, the views it plays in.
 */
class IflyAdHolder(private val data: VideoDataRef, private val ad: IFLYVideoAd) {
    fun videoAd(): IFLYVideoAd = ad
    fun videoData(): VideoDataRef = data

    /** Where the ad's exposure and clicks are reported. */
    fun adCallback(): VideoDataRef = data

    companion object store {
        private val holders = mutableMapOf<String, IflyAdHolder>()
        private val callbacks = mutableMapOf<String, () -> Unit>()
        private val views = mutableMapOf<String, Pair<ViewGroup, RelativeLayout>>()

        fun holders(): MutableMap<String, IflyAdHolder> = holders
        fun callbacks(): MutableMap<String, () -> Unit> = callbacks
        fun views(): MutableMap<String, Pair<ViewGroup, RelativeLayout>> = views

        /** Plays the ad held under [key] full screen; [onClose] runs when its screen closes. */
        fun show(context: Context, key: String, onClose: () -> Unit) {
            callbacks[key] = onClose
            val intent = Intent(context, IFLYRewardVideoActivity::class.java).putExtra("key", key)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun removeHolder(key: String) {
            holders.remove(key)
            callbacks.remove(key)
            views.remove(key)
        }
    }
}
