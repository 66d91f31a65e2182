/*
 * Full-screen screen that plays a voiceads video ad found by an intent key in IflyAdHolder.store,
 * shows a countdown in seconds, and runs the stored close callback when destroyed. onCreate looks
 * up the holder and callback, attaches the ad view to the container, and records the view pair
 * under the same key. onPause cancels the countdown timer, and onResume starts a new one from the
 * remaining time.
 */
package ad.ifly

import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.iflytek.voiceads.IFLYVideoAd
import com.iflytek.voiceads.conn.VideoDataRef
import com.zm.lib.ads.R
import java.util.Locale

class IFLYRewardVideoActivity : AppCompatActivity() {
    lateinit var adContainer: RelativeLayout
    lateinit var adView: ViewGroup
    var videoAd: IFLYVideoAd? = null
    lateinit var mCountDownText: TextView
    var videoData: VideoDataRef? = null
    var time: Long = 0
    var durationMillis = 0L
    var countDownTimer: CountDownTimer? = null
    var closeCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val key = intent.getStringExtra("key")
        val holder = IflyAdHolder.store.holders()[key]
        // Without a key or a stored holder there is nothing to play, so the activity finishes
        // before setting any layout.
        if (key.isNullOrEmpty() || holder == null) {
            finish()
            return
        }
        closeCallback = IflyAdHolder.store.callbacks()[key]
        setContentView(R.layout.ifly_video_activity)
        adContainer = findViewById(R.id.ifly_video_ad_view)

        val ad = holder.videoAd()
        videoData = holder.videoData()
        videoAd = ad
        adView = ad.videoView
        IflyAdHolder.store.views()[key] = Pair(adView, adContainer)
        adView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        adContainer.addView(adView)
        ad.showAd(0)

        mCountDownText = findViewById(R.id.count_down_text)
        // The duration is in seconds; for example, 15 becomes 15000 ms as the starting remaining
        // time.
        durationMillis = holder.videoData().duration * 1000L
        time = durationMillis
        mCountDownText.setOnClickListener(CountDownClickListener(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        videoAd?.release()
        closeCallback?.invoke()
    }

    override fun onPause() {
        super.onPause()
        videoAd?.onPause()
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
        if (::mCountDownText.isInitialized) {
            // Under one whole second left shows a fixed label; otherwise whole seconds, e.g. 4500
            // ms shows 4.
            if (time < 1000) {
                mCountDownText.text = "关闭"
            } else {
                mCountDownText.text = java.lang.String.format(
                        Locale.CHINA, "%d", time / 1000
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        videoAd?.onResume()
        Log.d("IFLYRewardVideoActivity", "time = $time")
        // Cancels any leftover timer so two never count down at once.
        countDownTimer?.cancel()
        countDownTimer = null
        if (::mCountDownText.isInitialized) if (time < 1000) {
            mCountDownText.text = "关闭"
        } else {
            mCountDownText.text = java.lang.String.format(
                    Locale.CHINA,
                    "%d",
                    time / 1000
            )
            // A new timer starts only when at least one second remains, counting from the saved
            // time in 1000 ms steps.
            countDownTimer = CountDownTimerTask(this, time, 1000)
                .start()
        }
    }

    /**
     * Left empty without calling super, so the back key does not leave the ad.
     */
    override fun onBackPressed() {
    }
}
