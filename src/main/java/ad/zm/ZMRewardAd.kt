package ad.zm

import ad.zhike.ZKRewardVideo
import android.content.Context

/** A loaded self-run video ad (its video cached by [video]), played by ZMRewardVideoActivity. */
class ZMRewardAd(private val video: ZKRewardVideo) {
    fun getAdSlot(): ZMAdSlot? = video.adSlot

    fun showRewardVideoAd(context: Context) = video.openActivity(context)

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener) =
        video.setRewardAdInteractionListener(listener)
}
