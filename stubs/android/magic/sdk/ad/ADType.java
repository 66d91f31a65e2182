// Stand-in for the magic DSP ad SDK (android.magic.sdk), which can't be had here.
package android.magic.sdk.ad;

/** The kind of ad a request asks for. */
public final class ADType {
    static final ADType FEED = new ADType("feed");
    static final ADType REWARD_VIDEO = new ADType("rewardVideo");
    static final ADType INTERSTITIAL = new ADType("interstitial");

    final String name;

    private ADType(String name) {
        this.name = name;
    }

    public static ADType feed() {
        return FEED;
    }

    public static ADType rewardVideo() {
        return REWARD_VIDEO;
    }

    public static ADType interstitial() {
        return INTERSTITIAL;
    }
}
