package ad.zm

/** What happens while a self-run video ad plays. */
interface RewardAdInteractionListener {
    fun onAdShow()
    fun onAdVideoBarClick()
    fun onAdClose()
    fun onVideoComplete()
    fun onVideoError()
}
