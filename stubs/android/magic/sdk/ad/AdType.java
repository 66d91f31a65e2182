// Stand-in for the magic DSP ad SDK (android.magic.sdk), which can't be had here.
package android.magic.sdk.ad;

/** The SDK's other spelling of ADType, for AdRequest. */
public final class AdType {
    private AdType() {
    }

    public static ADType feed() {
        return ADType.FEED;
    }

    public static ADType rewardVideo() {
        return ADType.REWARD_VIDEO;
    }

    public static ADType interstitial() {
        return ADType.INTERSTITIAL;
    }
}
