// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which can't be had here.
package com.kwad.sdk.api;

/** How an ad's video plays. */
public class KsVideoPlayConfig {
    private KsVideoPlayConfig() {
    }

    public static class Builder {
        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig();
        }
    }
}
