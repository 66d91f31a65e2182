package ad.zm

import ad.AdBottomHelper
import ad.zhike.ZKRewardVideo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zm.lib.ads.R

// The listeners of ZMRewardVideoActivity's player, buttons and cards.

private fun ZMRewardVideoActivity.videoView() = findViewById<VideoView>(R.id.videoView)

/** Counts the video's time left; [playing] is the time it was started for. */
private fun ZMRewardVideoActivity.countDown(playing: Long) {
    countDownTimer?.cancel()
    countDownTimer = DurationCountTimer(this, playing, playing, 1000).start()
}

/** The video played to its end: the reward is granted, the end card shown with its close button. */
private fun ZMRewardVideoActivity.playFinished(listener: RewardAdInteractionListener?) {
    if (isPlayFinish) return
    isPlayFinish = true
    countDownTimer?.cancel()
    loadVideoFrame()
    initCenter(adSlot)
    findViewById<ImageView>(R.id.mute_close_img).setImageResource(R.drawable.ic_close_video_ad)
    listener?.onVideoComplete()
}

/** The user closes the screen: the ad's close is reported. */
private fun ZMRewardVideoActivity.close() {
    ZKRewardVideo.getInteractionListener()?.onAdClose()
    finish()
}

/** The video is ready: its length is known, it plays and the ad counts as shown. */
class PreparedListener(private val act: ZMRewardVideoActivity, private val listener: RewardAdInteractionListener?) :
    MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer?) {
        act.duration = act.videoView().duration.toLong()
        if (!act.isPlayFinish) act.countDown(act.duration - act.videoView().currentPosition)
        listener?.onAdShow()
    }
}

class CompletionListener(private val act: ZMRewardVideoActivity, private val listener: RewardAdInteractionListener?) :
    MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) = act.playFinished(listener)
}

/** The video can't be played: the error is reported and the close button shown. */
class ErrorListener(private val act: ZMRewardVideoActivity, private val listener: RewardAdInteractionListener?) :
    MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        act.countDownTimer?.cancel()
        listener?.onVideoError()
        act.findViewById<ImageView>(R.id.mute_close_img).apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.ic_close_video_ad)
            setOnClickListener(ErrorCloseClickListener(act))
        }
        return true
    }
}

/** While the video plays, the button turns the sound off and on; after it, it closes the screen. */
class MuteCloseClickListener(private val act: ZMRewardVideoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (act.isPlayFinish) return act.close()
        act.isMute = !act.isMute
        act.setVoiceMute(act.isMute, act.videoView())
    }
}

class ErrorCloseClickListener(private val act: ZMRewardVideoActivity) : View.OnClickListener {
    override fun onClick(v: View?) = act.close()
}

class CenterCloseClickListener(private val act: ZMRewardVideoActivity) : View.OnClickListener {
    override fun onClick(v: View?) = act.close()
}

/** A tap on a card opens the ad's landing page (or downloads its app). */
class BottomClickListener(private val act: ZMRewardVideoActivity, private val listener: RewardAdInteractionListener?) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        act.adSlot?.landing_page?.let { act.adClick(it, listener) }
    }
}

class CenterClickListener(private val act: ZMRewardVideoActivity, private val listener: RewardAdInteractionListener?) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        act.adSlot?.landing_page?.let { act.adClick(it, listener) }
    }
}

/** The bottom card, shown when the video can't be: its close button is shown with it. */
class BottomAdListener(private val act: ZMRewardVideoActivity) : AdBottomHelper.BottomListener {
    override fun onShow(layout: ConstraintLayout) {
        act.findViewById<ImageView>(R.id.mute_close_img).visibility = View.VISIBLE
    }
}

/** Crops the video's first frame to the player's size (Glide's CenterCrop). */
class VideoCoverTransformation(act: ZMRewardVideoActivity) : CenterCrop()

/** Shows the video's first frame as the player's cover, once the player has its size. */
class VideoCoverRunnable(private val act: ZMRewardVideoActivity, private val options: RequestOptions) : Runnable {
    override fun run() {
        if (act.isDestroyed) return
        val video = act.videoView()
        Glide.with(act).asBitmap().load(act.adSlot?.main_video_1).apply(options)
            .into(object : CustomTarget<Bitmap>(video.width.coerceAtLeast(1), video.height.coerceAtLeast(1)) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    video.background = BitmapDrawable(act.resources, resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }
}

/** Counts down the video's time left ([millis]); a video of known length ([total]) ends with it. */
class DurationCountTimer(private val act: ZMRewardVideoActivity, private val total: Long, millis: Long, interval: Int) :
    CountDownTimer(millis, interval.toLong()) {
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        if (total > 0) act.playFinished(ZKRewardVideo.getInteractionListener())
    }
}
