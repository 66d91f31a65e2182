package ad.zm

/** A self-run video ad's load: the ad, its video cached, or why there is none. */
interface RewardVideoAdListener {
    fun onError(errCode: Int, errorMessage: String)
    fun onRewardVideoAdLoad(rewardVideoAd: ZMRewardAd?)
    fun onRewardVideoCached()
}
