/*
 * Prepares a reward video ad for a ZMAdSlot and opens the playback activity for it. Construction
 * immediately starts fetching main_video_1 as a file through Glide on a GlobalScope coroutine, and
 * reports either a cached event or error 404 to adListener. Because adListener is assigned after
 * construction, these events are delivered only if it is set before the fetch finishes.
 * openActivity passes the slot to ZMRewardVideoActivity as JSON, while the interaction listener is
 * passed through a companion field shared by all instances.
 */
package ad.zhike

import ad.repository.AdConfigManager
import ad.zm.RewardAdInteractionListener
import ad.zm.RewardVideoAdListener
import ad.zm.ZMAdSlot
import ad.zm.ZMRewardVideoActivity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ZKRewardVideo(private val context: Context, val adSlot: ZMAdSlot) {

    private var cached = false
    var errorCode:Int =0
    var adListener: RewardVideoAdListener? = null

    init {
        cacheVideo()
    }

    private fun cacheVideo() {
        GlobalScope.launch {
            Glide.with(context)
                .asFile()
                .addListener(object : RequestListener<File> {
                    override fun onResourceReady(
                        resource: File?,
                        model: Any?,
                        target: Target<File>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        errorCode =0
                        // The cached flag ensures that onRewardVideoCached fires at most once for
                        // this instance.
                        if (!cached) {
                            adListener?.onRewardVideoCached();
                            cached = true;
                        }
                        // Returning false from either callback lets Glide continue its normal
                        // handling of the result.
                        return false;
                    }
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<File>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        errorCode = 404;
                        adListener?.onError(404,"cacheVideo onLoadFailed");
                        return false;
                    }
                })
                .load(adSlot.main_video_1)
                .submit()
        }
    }

    /**
     * This writes the companion's shared field, so the most recent call from any instance, or
     * through setInteractionListener, replaces the listener for all of them.
     */
    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener) {
        sharedInteractionListener = listener
    }

    /**
     * 打开视频播放Activity
     */
    fun openActivity(context: Context) {
        val intent = Intent(context, ZMRewardVideoActivity::class.java)
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        val bundle = Bundle()
        // The slot is serialized with the shared Gson under the key "adSlot", so the activity must
        // read it back with the same key and type.
        bundle.putString("adSlot", AdConfigManager.getGson().toJson(adSlot))
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    companion object{
        /**
         * A single listener is held for the whole process, which lets the launched activity fetch
         * it through getInteractionListener without it being put into the intent.
         */
        private var sharedInteractionListener:RewardAdInteractionListener? = null;

        fun setInteractionListener(listener:RewardAdInteractionListener?) {
            sharedInteractionListener = listener;
        }

        fun getInteractionListener(): RewardAdInteractionListener? {
            return sharedInteractionListener;
        }
    }

}
