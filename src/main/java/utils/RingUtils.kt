/*
 * Plays short sound cues from the app's assets on the ring stream and stops them. Four start
 * methods share one path: stop the current cue, vibrate for 300 ms if "vibrate_open" allows, then
 * build a fresh MediaPlayer from an asset if "ring_open" allows, store it in mediaPlayer, prepare
 * and start it. startBtnRing skips vibration. Only one player is kept, so starting any cue ends
 * the one before it; the stop methods release that player and clear the field. Failures inside
 * start methods are caught and logged, while stop methods catch and discard them.
 */
package utils

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import com.zm.common.BaseApplication
import com.zm.common.Kue
import timber.log.Timber

object RingUtils {
    private val TAG = "RingUtils"

    /**
     * Holds the one player this object currently owns. It is null before any start and after a
     * stop method releases it. Each start overwrites it, so a reference read from here may already
     * have been released by a later start.
     */
    var mediaPlayer: MediaPlayer? = null

    /**
     * Plays GetGold.mp3 once. stopRing runs first so the previous player is released and any
     * ongoing vibration is cancelled before the field is replaced.
     */
    fun startRing() {
        kotlin.runCatching {
            stopRing()
            //振动提醒
            if (Kue.instance.sharedPreferences.getBoolean("vibrate_open", true)) {
                // Only silent ringer mode skips vibration; normal and vibrate modes both vibrate,
                // even if sound is turned off below.
                val audioManager =
                        BaseApplication.getApp().getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    VibrationHelper.vibrate(300)
                }
            }
            // Sound has its own switch, independent of vibration; a missing preference counts as
            // enabled.
            if (Kue.instance.sharedPreferences.getBoolean("ring_open", true)) {
                //声音提醒
                val player = MediaPlayer()
                // openFd throws if the asset is missing or stored compressed; runCatching turns
                // that into a log entry and no sound.
                val afd: AssetFileDescriptor = BaseApplication.getApp().assets.openFd("GetGold.mp3")
                player.setDataSource(
                        afd.fileDescriptor,
                        afd.startOffset,
                        afd.length
                )
                // MediaPlayer no longer needs the caller's descriptor once setDataSource returns,
                // so it can be closed here.
                afd.close()
                // Routes playback through the ring stream, so the ring volume controls loudness.
                player.setAudioStreamType(AudioManager.STREAM_RING)
                player.isLooping = false
                mediaPlayer = player
                // Returning true marks the error as handled, so MediaPlayer does not also call an
                // OnCompletionListener; only a debug log is written.
                mediaPlayer?.setOnErrorListener { mp, what, extra ->
                    Timber.tag("MediaError")
                            .d("what = $what" + " mp = " + mp + " extra = " + extra)
                    true
                }
                // prepare is synchronous and blocks the calling thread while the file loads. start
                // must come after it, or MediaPlayer throws an IllegalStateException, which would
                // end up in onFailure.
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            }
        }.onFailure {
            // Any throwable from the block is logged under TAG; a player already stored before the
            // failure stays in mediaPlayer.
            Timber.tag(TAG).e(it)
        }

    }

    /**
     *  操作时候的提示音
     */
    fun startOperate() {
        // Same flow as startRing with OperateDialog.mp3; only the way the ring stream is chosen
        // differs.
        kotlin.runCatching {
            stopRing()
            //振动提醒
            if (Kue.instance.sharedPreferences.getBoolean("vibrate_open", true)) {
                val audioManager =
                        BaseApplication.getApp().getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    VibrationHelper.vibrate(300)
                }
            }
            if (Kue.instance.sharedPreferences.getBoolean("ring_open", true)) {
                //声音提醒
                val player = MediaPlayer()
                val afd: AssetFileDescriptor = BaseApplication.getApp().assets.openFd("OperateDialog.mp3")
                player.setDataSource(
                        afd.fileDescriptor,
                        afd.startOffset,
                        afd.length
                )
                afd.close()
                // Chooses the ring stream through AudioAttributes with a legacy stream type. Like
                // setAudioStreamType, it must be set before prepare to take effect.
                player.setAudioAttributes(
                        AudioAttributes.Builder().setLegacyStreamType(
                                AudioManager.STREAM_RING
                        ).build()
                )
                player.isLooping = false
                mediaPlayer = player
                mediaPlayer?.setOnErrorListener { mp, what, extra ->
                    Timber.tag("MediaError")
                            .d("what = $what" + " mp = " + mp + " extra = " + extra)
                    true
                }
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            }
        }.onFailure {
            Timber.tag(TAG).e(it)
        }

    }

    /**
     * Same flow as startRing, playing ShoeAddition.mp3.
     */
    fun startShoesAddition() {
        kotlin.runCatching {
            stopRing()
            //振动提醒
            if (Kue.instance.sharedPreferences.getBoolean("vibrate_open", true)) {
                val audioManager =
                        BaseApplication.getApp().getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    VibrationHelper.vibrate(300)
                }
            }
            if (Kue.instance.sharedPreferences.getBoolean("ring_open", true)) {
                //声音提醒
                val player = MediaPlayer()
                val afd: AssetFileDescriptor = BaseApplication.getApp().assets.openFd("ShoeAddition.mp3")
                player.setDataSource(
                        afd.fileDescriptor,
                        afd.startOffset,
                        afd.length
                )
                afd.close()
                player.setAudioStreamType(AudioManager.STREAM_RING)
                player.isLooping = false
                mediaPlayer = player
                mediaPlayer?.setOnErrorListener { mp, what, extra ->
                    Timber.tag("MediaError")
                            .d("what = $what" + " mp = " + mp + " extra = " + extra)
                    true
                }
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            }
        }.onFailure {
            Timber.tag(TAG).e(it)
        }

    }

    /**
     * Same flow as startRing, playing ActivitiesClick.mp3.
     */
    fun startActivitiesClick() {
        kotlin.runCatching {
            stopRing()
            //振动提醒
            if (Kue.instance.sharedPreferences.getBoolean("vibrate_open", true)) {
                val audioManager =
                        BaseApplication.getApp().getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    VibrationHelper.vibrate(300)
                }
            }
            if (Kue.instance.sharedPreferences.getBoolean("ring_open", true)) {
                //声音提醒
                val player = MediaPlayer()
                val afd: AssetFileDescriptor = BaseApplication.getApp().assets.openFd("ActivitiesClick.mp3")
                player.setDataSource(
                        afd.fileDescriptor,
                        afd.startOffset,
                        afd.length
                )
                afd.close()
                player.setAudioStreamType(AudioManager.STREAM_RING)
                player.isLooping = false
                mediaPlayer = player
                mediaPlayer?.setOnErrorListener { mp, what, extra ->
                    Timber.tag("MediaError")
                            .d("what = $what" + " mp = " + mp + " extra = " + extra)
                    true
                }
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            }
        }.onFailure {
            Timber.tag(TAG).e(it)
        }

    }

    /**
     * Plays Psychonauts.mp3 without any vibration. It calls stopBtnRing, which releases the
     * previous player but leaves a running vibration untouched, unlike the other start methods.
     */
    fun startBtnRing() {
        kotlin.runCatching {
            stopBtnRing()
            if (Kue.instance.sharedPreferences.getBoolean("ring_open", true)) {
                //声音提醒
                val player = MediaPlayer()
                val afd: AssetFileDescriptor = BaseApplication.getApp().assets.openFd("Psychonauts.mp3")
                player.setDataSource(
                        afd.fileDescriptor,
                        afd.startOffset,
                        afd.length
                )
                afd.close()
                player.setAudioStreamType(AudioManager.STREAM_RING)
                player.isLooping = false
                mediaPlayer = player
                mediaPlayer?.setOnErrorListener { mp, what, extra ->
                    Timber.tag("MediaError")
                            .d("what = $what" + " mp = " + mp + " extra = " + extra)
                    true
                }
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            }
        }.onFailure {
            Timber.tag(TAG).e(it)
        }

    }

    /**
     * Cancels vibration, then releases the shared player whether it is still playing or already
     * finished, and clears the field. Any throwable is discarded without logging.
     */
    fun stopRing() {
        kotlin.runCatching {
            VibrationHelper.cancel()

            // Because runCatching is inline, this return leaves stopRing itself, not just the
            // lambda, after vibration was already cancelled.
            if (mediaPlayer == null) {
                return
            }

            // A playing player is stopped, reset, released and cleared here, so the safe calls
            // below do nothing. A player that is not playing, such as one that finished, skips
            // this block and is released below instead.
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer?.stop()
                mediaPlayer?.reset()
                mediaPlayer?.release()
                mediaPlayer = null
            }

            mediaPlayer?.stop()
            mediaPlayer?.reset()
            mediaPlayer?.release()
            mediaPlayer = null
        }.onFailure {

        }
    }

    /**
     * Releases the shared player like stopRing but never touches vibration. Inside apply, the
     * assignment clears the object's mediaPlayer field, so the lines after the block find null and
     * do nothing.
     */
    fun stopBtnRing() {
        kotlin.runCatching {
            mediaPlayer?.apply {
                if (isPlaying) {
                    stop()
                    reset()
                    release()
                    mediaPlayer = null
                }
            }
            // Reached with a live player only when it was not playing, e.g. after playback
            // completed, and releases it the same way.
            mediaPlayer?.stop()
            mediaPlayer?.reset()
            mediaPlayer?.release()
            mediaPlayer = null
        }.onFailure {

        }
    }
}
