package ad

/** What the page sees of an ad: its callbacks, counted. */
class Seen(ad: AdView) {
    var shown = 0
    var clicked = 0
    var closed = 0
    var rewarded = 0

    init {
        ad.onAdShow { shown++ }
        ad.onAdClick { clicked++ }
        ad.onAdClose { closed++ }
        ad.onReward { rewarded++ }
    }
}
