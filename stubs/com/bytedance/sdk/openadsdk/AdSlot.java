// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here.
package com.bytedance.sdk.openadsdk;

/** One ad request: the slot (code id) and what the app asks for. */
public final class AdSlot implements Cloneable {
    private String codeId;
    private boolean supportDeepLink;
    private int imageWidth;
    private int imageHeight;
    private int adCount = 1;
    private float expressWidth;
    private float expressHeight;
    private String userId;
    private int orientation;

    private AdSlot() {
    }

    String codeId() {
        return codeId;
    }

    /** How many ads a list answer carries: the requested count, at least 1. */
    int adCount() {
        return Math.max(1, adCount);
    }

    /** Accepted image size in px (0 when not given). */
    int imageWidth() {
        return imageWidth;
    }

    int imageHeight() {
        return imageHeight;
    }

    /** Accepted express view size in dp (0 when not given). */
    float expressWidth() {
        return expressWidth;
    }

    float expressHeight() {
        return expressHeight;
    }

    public static final class Builder {
        private final AdSlot s = new AdSlot();

        public Builder setCodeId(String codeId) {
            s.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            s.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setImageAcceptedSize(int widthPx, int heightPx) {
            s.imageWidth = widthPx;
            s.imageHeight = heightPx;
            return this;
        }

        public Builder setAdCount(int adCount) {
            s.adCount = adCount;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            s.expressWidth = widthDp;
            s.expressHeight = heightDp;
            return this;
        }

        public Builder setUserID(String userId) {
            s.userId = userId;
            return this;
        }

        public Builder setOrientation(int orientation) {
            s.orientation = orientation;
            return this;
        }

        /** A snapshot of the request so far; later builder calls do not change it. */
        public AdSlot build() {
            try {
                return (AdSlot) s.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
