// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which can't be had here.
package com.kwad.sdk.api;

/** A loaded reward video of a slot (the app only preloads it). */
public class KsRewardVideoAd {
    private final long posId;

    KsRewardVideoAd(long posId) {
        this.posId = posId;
    }

    public long getPosId() {
        return posId;
    }
}
