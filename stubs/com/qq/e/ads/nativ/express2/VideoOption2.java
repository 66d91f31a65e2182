// Stand-in for the GDT (Tencent 优量汇) ad SDK (com.qq.e), which can't be had here.
package com.qq.e.ads.nativ.express2;

/** How a template 2.0 or interstitial ad's video plays. */
public class VideoOption2 {
    public enum AutoPlayPolicy { WIFI, ALWAYS }

    private final Builder options;

    private VideoOption2(Builder options) {
        this.options = options;
    }

    /**
     * In this stub only the autoplay policy can be read back; the muting and duration settings are
     * stored in the builder but nothing returns them.
     */
    public AutoPlayPolicy getAutoPlayPolicy() {
        return options.policy;
    }

    public static class Builder {
        private AutoPlayPolicy policy = AutoPlayPolicy.WIFI;
        private boolean autoPlayMuted = true;
        private boolean detailPageMuted;
        private int maxVideoDuration;
        private int minVideoDuration;

        public Builder setAutoPlayPolicy(AutoPlayPolicy policy) {
            this.policy = policy;
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            autoPlayMuted = muted;
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            detailPageMuted = muted;
            return this;
        }

        public Builder setMaxVideoDuration(int seconds) {
            maxVideoDuration = seconds;
            return this;
        }

        public Builder setMinVideoDuration(int seconds) {
            minVideoDuration = seconds;
            return this;
        }

        public VideoOption2 build() {
            return new VideoOption2(this);
        }
    }
}
