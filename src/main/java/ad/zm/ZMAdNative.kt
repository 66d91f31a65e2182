/*
 * Builds a ZKRewardVideo for the slot and sets a relay listener on it. The relay posts errors and
 * the cached video to the caller's listener on the main thread.
 */
package ad.zm

import ad.zhike.ZKRewardVideo
import android.content.Context
import android.os.Handler
import android.os.Looper

/** Loads self-run video ads: an ad is ready once its video is cached. */
class ZMAdNative(private val context: Context) {
    private val main = Handler(Looper.getMainLooper())

    fun loadVideoAd(slot: ZMAdSlot, listener: RewardVideoAdListener) {
        val video = ZKRewardVideo(context, slot)
        video.adListener = object : RewardVideoAdListener {
            override fun onError(errCode: Int, errorMessage: String) {
                main.post { listener.onError(errCode, errorMessage) }
            }

            override fun onRewardVideoAdLoad(rewardVideoAd: ZMRewardAd?) {
            }

            override fun onRewardVideoCached() {
                // Both calls run in one posted task, so the caller gets the ZMRewardAd before
                // onRewardVideoCached.
                main.post {
                    listener.onRewardVideoAdLoad(ZMRewardAd(video))
                    listener.onRewardVideoCached()
                }
            }
        }
    }
}
