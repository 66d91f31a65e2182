/*
 * Plays a full-screen reward video ad, then shows the ad's landing card and sends its clicks to an
 * APK download or a URL. onCreate inflates the layout, and initAd restores the slot and playback
 * position from the saved Bundle or the launching intent's JSON, wires the video and touch
 * listeners, and fetches the video file through Glide on a background coroutine before starting
 * playback on the main thread. onPause and onResume pause and resume the VideoView and the
 * countdown, with currentCount as the shared position in milliseconds. The helper listener objects
 * are given this activity, and the internal methods such as adClick, initCenter, stopVideo and
 * loadVideoFrame are open to them.
 */
package ad.zm

import ad.AdBottomHelper
import ad.repository.AdConfigManager
import ad.utils.AdClickHandler
import ad.zhike.ZKRewardVideo
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.VideoDecoder
import com.bumptech.glide.request.RequestOptions
import com.zm.common.utils.WindowHelper
import com.zm.lib.ads.R
import download.utils.loadImage
import java.lang.reflect.Field
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ZMRewardVideoActivity : AppCompatActivity(), View.OnTouchListener {
    var countDownTimer: CountDownTimer? = null
    private val timeFormat = SimpleDateFormat("mm:ss", Locale.getDefault())

    var adSlot: ZMAdSlot? = null

    /**
     * Last playback position in milliseconds. onPause writes it, onResume seeks to it and shortens
     * the countdown by it, and it is saved in the Bundle under "currentCount".
     */
    private var currentCount = 0
    /**
     * When true, onResume neither restarts the video nor the countdown, and onTouch starts logging
     * click coordinates.
     */
    var isPlayFinish = false
    /**
     * onResume counts down duration - currentCount, so with 30000 and a pause at 12000 the new
     * timer runs for 18000 ms.
     */
    var duration: Long = 0

    // 是否静音，默认开启声音
    var isMute = false
    private var destroyed = false

    private var adClickHandler: AdClickHandler? = null

    /**
     * Kept so onDestroy can cancel the endless shake that initCenter starts.
     */
    private var shakeAnimator: ObjectAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zk_reward_video)
        initAd(savedInstanceState)
    }

    /**
     * Teardown cancels and drops the timer, releases the click handler, stops the shake, clears
     * the listener held by ZKRewardVideo, and stops playback last.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
        adClickHandler?.release()
        shakeAnimator?.cancel()
        shakeAnimator = null
        destroyed = false
        ZKRewardVideo.setInteractionListener(null)
        stopVideo()
    }


    override fun onPause() {
        super.onPause()
        findViewById<VideoView>(R.id.videoView).pause()

        // Only a nonzero position replaces currentCount, so a pause before playback begins keeps a
        // position restored from the Bundle.
        if (findViewById<VideoView>(R.id.videoView).currentPosition != 0) {
            currentCount = findViewById<VideoView>(R.id.videoView).currentPosition
        }

        // The timer is cancelled rather than paused; onResume builds a new one for the remaining
        // time.
        countDownTimer?.cancel()

    }

    override fun onResume() {
        super.onResume()
        if (!isPlayFinish) {
            findViewById<VideoView>(R.id.videoView).seekTo(currentCount)
            findViewById<VideoView>(R.id.videoView).start()
            startDurationCount(duration - currentCount)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("currentCount", currentCount)
        outState.putBoolean("isPlayFinish", isPlayFinish)
        // Written with the same Gson that initAd reads it with, so the slot survives recreation as
        // JSON under "adSlot".
        outState.putString("adSlot", AdConfigManager.getGson().toJson(adSlot))
    }

    /**
     * super is not called, so the back key does nothing and the screen closes only through its
     * close buttons.
     */
    override fun onBackPressed() {
        // 禁止返回键
    }

    private fun initAd(savedInstanceState: Bundle?) {
        val listener = ZKRewardVideo.getInteractionListener()
        // Saved state wins over the intent extra; on a first launch the Bundle is null, so
        // currentCount starts at 0 and isPlayFinish at false.
        val adJson = savedInstanceState?.getString("adSlot") ?: intent.getStringExtra("adSlot")
        currentCount = savedInstanceState?.getInt("currentCount") ?: 0
        isPlayFinish = savedInstanceState?.getBoolean("isPlayFinish") ?: false
        // If neither source holds JSON, Gson returns null, and every adSlot?.let block below is
        // skipped.
        adSlot = AdConfigManager.getGson().fromJson(adJson, ZMAdSlot::class.java)
        adSlot?.let {
            val downloadText = it.main_button_scheme
            if (downloadText != null) {
                findViewById<TextView>(R.id.ad_bottom_download).text = downloadText
                findViewById<TextView>(R.id.ad_center_download).text = downloadText
            }
        }

        bindListeners(listener)

        // Each video callback gets both this activity and the caller's interaction listener.
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener(PreparedListener(this, listener))
        findViewById<VideoView>(R.id.videoView).setOnCompletionListener(CompletionListener(this, listener))
        findViewById<VideoView>(R.id.videoView).setOnErrorListener(ErrorListener(this, listener))

        // submit().get() blocks until the file is ready, so the fetch runs on the background
        // dispatcher and only the VideoView calls hop to Dispatchers.Main.
        GlobalScope.launch {
            try {
                // isDestroyed is the Activity's own state, not the destroyed field.
                if (isDestroyed) {
                    return@launch
                }
                val future = Glide.with(this@ZMRewardVideoActivity)
                    .asFile()
                    .load(adSlot?.main_video_1)
                    .submit()
                // Any load failure surfaces here as an exception and falls into the catch block.
                val videoFile = future.get()
                GlobalScope.launch(Dispatchers.Main) {
                    findViewById<VideoView>(R.id.videoView).setVideoPath(videoFile.path)
                    findViewById<VideoView>(R.id.videoView).start()
                }
            } catch (e: Exception) {
                // On failure the user sees a toast and the close icon, the caller gets
                // onVideoError, a loading-fail event is logged, and the bottom card appears with a
                // close handler for the error case.
                GlobalScope.launch(Dispatchers.Main) {
                    Toast.makeText(this@ZMRewardVideoActivity, "加载视频资源异常", Toast.LENGTH_LONG).show()
                    findViewById<ImageView>(R.id.mute_close_img)?.visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.mute_close_img).setImageResource(R.drawable.ic_close_video_ad)
                    listener?.onVideoError()
                    adSlot?.let {
                        AdConfigManager.logZhikeAction(
                                "zhike_video",
                                it.sspName,
                                it.strategyId,
                                "zhike_video_loading_fail"
                        )
                    }
                    initBottom(adSlot)
                    findViewById<ImageView>(R.id.mute_close_img)?.setOnClickListener(ErrorCloseClickListener(this@ZMRewardVideoActivity))
                }
            }
        }

    }

    private fun bindListeners(listener: RewardAdInteractionListener?) {
        // 静音、关闭按钮
        findViewById<ImageView>(R.id.mute_close_img).setOnClickListener(MuteCloseClickListener(this))

        // bottom点击事件
        findViewById<ConstraintLayout>(R.id.ad_bottom_layout).setOnClickListener(BottomClickListener(this, listener))
        // The same onTouch is attached to both cards and the video, so a touch on any of them can
        // be logged once playback has finished.
        findViewById<ConstraintLayout>(R.id.ad_bottom_layout).setOnTouchListener(this)

        // center点击事件
        findViewById<ConstraintLayout>(R.id.ad_center_layout).setOnClickListener(CenterClickListener(this, listener))
        findViewById<ConstraintLayout>(R.id.ad_center_layout).setOnTouchListener(this)


        findViewById<VideoView>(R.id.videoView).setOnTouchListener(this)
    }

    /**
     * Any URL containing ".apk", such as one ending in app.apk?v=2, is downloaded with the slot's
     * sspName and strategyId; the download is skipped when adSlot is null. Every other URL is
     * opened. onAdVideoBarClick fires in every case.
     */
    internal fun adClick(url: String, listener: RewardAdInteractionListener?) {
        // Created on the first click and reused after that; onDestroy releases it.
        if (adClickHandler == null) {
            adClickHandler = AdClickHandler()
        }
        if (url.contains(".apk")) {
            adSlot?.let {
                adClickHandler?.downloadApk(
                        this,
                        ZMRewardVideoActivity::class,
                        url,
                        "zhike_url",
                        it.sspName,
                        it.strategyId
                )
            }
        } else {
            adClickHandler?.openUrl(
                    this,
                    url
            )
        }
        listener?.onAdVideoBarClick()
    }

    @SuppressLint("SetTextI18n")
    private fun initBottom(adSlot: ZMAdSlot?) {
        if (adSlot == null) return
        findViewById<ConstraintLayout>(R.id.ad_center_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.ad_bottom_layout).visibility = View.VISIBLE

        AdBottomHelper.bind(
                findViewById(R.id.ad_bottom_layout),
                this.adSlot?.sspName!!,
                this.adSlot?.strategyId!!,
                BottomAdListener(this)
        )

        loadImage(findViewById(R.id.ad_bottom_img), adSlot.main_img_1)
        findViewById<TextView>(R.id.ad_bottom_title).text = adSlot.main_title_1
        if (adSlot.main_comments == 0) {
            findViewById<TextView>(R.id.ad_bottom_num_comment).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.ad_bottom_num_comment).text = "${adSlot.main_comments}个评分"
        }
        if (adSlot.main_star_level == 0) {
            findViewById<AppCompatRatingBar>(R.id.ad_bottom_start_num).visibility = View.GONE
        } else {
            findViewById<AppCompatRatingBar>(R.id.ad_bottom_start_num).rating = adSlot.main_star_level.toFloat()
        }

    }

    /**
     * Logs a show event, swaps the bottom card for the center card and fills it from the slot's
     * second title and image. It then points the close button at the center close handler and
     * starts shaking the download button.
     */
    internal fun initCenter(adSlot: ZMAdSlot?) {
        if (adSlot == null) return

        AdConfigManager.logZhikeAction(
                "zhike_url",
                adSlot.sspName,
                adSlot.strategyId,
                "zhike_url_show"
        )
        findViewById<ConstraintLayout>(R.id.ad_center_layout).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.ad_bottom_layout).visibility = View.GONE
        loadImage(findViewById(R.id.ad_center_img), adSlot.main_img_2)
        findViewById<TextView>(R.id.ad_center_content).text = adSlot.main_title_2

        if (adSlot.main_star_level == 0) {
            findViewById<AppCompatRatingBar>(R.id.ad_center_num_star).visibility = View.GONE
        } else {
            findViewById<AppCompatRatingBar>(R.id.ad_center_num_star).rating = adSlot.main_star_level.toFloat()
        }

        if (adSlot.main_comments == 0) {
            // A zero count hides the whole user-count row. A count of 120 shows "(120)".
            findViewById<LinearLayout>(R.id.ad_center_user_num).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.ad_center_comment).text = "(${adSlot.main_comments})"
        }
        findViewById<ImageView>(R.id.mute_close_img).setOnClickListener(CenterCloseClickListener(this))

        // Tilts up to 10 degrees each way, with one 1500 ms cycle repeated without end.
        shakeView(findViewById<TextView>(R.id.ad_center_download), 10f, 1500)
    }

    internal fun stopVideo() {
        findViewById<VideoView>(R.id.videoView).stopPlayback()
    }

    // 取视频第一帧
    internal fun loadVideoFrame() {
        // frameOf(0L) takes the frame at time zero. Posting to the VideoView runs the cover
        // loading on the UI thread after the view's pending layout.
        val options = RequestOptions.frameOf(0L).set(VideoDecoder.FRAME_OPTION, 3).transform(VideoCoverTransformation(this))
        findViewById<VideoView>(R.id.videoView).post(VideoCoverRunnable(this, options))
    }

    /**
     * Reaches VideoView's private mMediaPlayer field through reflection and sets both channels to
     * 0 or 1. If the field is missing or the player is still null, the cast or lookup throws, the
     * exception is printed, and the volume stays as it was.
     */
    internal fun setVoiceMute(mute: Boolean, videoView: VideoView) {
        try {
            //通过Class类来获取VideoView类里面的 mMediaPlayer对象。
            val videoViewClass: Class<*> = Class.forName("android.widget.VideoView")
            val mMediaPlayer: Field = videoViewClass.getDeclaredField("mMediaPlayer")
            mMediaPlayer.isAccessible = true
            val mPlayer = mMediaPlayer[videoView] as MediaPlayer
            val volume = if (mute) 0.toFloat() else 1.toFloat()
            mPlayer.setVolume(volume, volume)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Only ACTION_UP after playback has finished is logged, with the view-relative x and y
        // passed as strings.
        if (event != null && event.action == MotionEvent.ACTION_UP) {
            adSlot?.let {
                if (isPlayFinish) {
                    AdConfigManager.logZhikeAction(
                            "zhike_url",
                            it.sspName,
                            it.strategyId,
                            "zhike_url_click",
                            event.x.toString(),
                            event.y.toString()
                    )
                }
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        WindowHelper.onWindowFocusChanged(this)
    }

    /**
     * A null view returns before any animator is made. Otherwise the new animator replaces the one
     * stored in shakeAnimator.
     */
    private fun shakeView(v: View?, shakeDegrees: Float, duration: Long) {
        var animator: ObjectAnimator? = null
        if (v == null) return
        val pvhRotation = PropertyValuesHolder.ofKeyframe(
                View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -shakeDegrees),
                Keyframe.ofFloat(.2f, shakeDegrees),
                Keyframe.ofFloat(.3f, -shakeDegrees),
                Keyframe.ofFloat(.4f, shakeDegrees),
                Keyframe.ofFloat(.5f, -shakeDegrees),
                Keyframe.ofFloat(.6f, shakeDegrees),
                Keyframe.ofFloat(.7f, 0f),
                Keyframe.ofFloat(.8f, 0f),
                Keyframe.ofFloat(.9f, 0f),
                Keyframe.ofFloat(1f, 0f)
        )
        animator = ObjectAnimator.ofPropertyValuesHolder(v, pvhRotation)
        // The animation repeats without end. The keyframes wobble for the first 60% of each
        // cycle and hold still for the rest; at 1500 ms, that is 900 ms of shaking and 600 ms at
        // rest.
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.duration = duration
        animator.start()
        shakeAnimator = animator
    }

    /**
     * Cancelling first keeps just one countdown alive when onResume runs again.
     */
    private fun startDurationCount(mills: Long) {
        countDownTimer?.cancel()

        // Ticks every 1000 ms, with mills passed as both of the timer's first two time arguments.
        countDownTimer = DurationCountTimer(this, mills, mills, 1000).start()
    }

}
