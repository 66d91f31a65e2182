package app.talsanix;

import ad.AdView;

import app.sdk.core.ads.util.Logger;

/**
 * Listens to a shown ad: its close, its end (a video watched through) and its failing to show;
 * a close destroys the ad unless a subclass handles it.
 */
public class AdViewHandler {
    public final AdView adView;
    public final int statId;
    public final String slotName;
    public final int statType;
    public final int adType;
    public final String fallbackKey;

    public AdViewHandler(AdView adView, int statId, String slotName, int statType, int adType, String fallbackKey) {
        this.adView = adView;
        this.statId = statId;
        this.slotName = slotName;
        this.statType = statType;
        this.adType = adType;
        this.fallbackKey = fallbackKey;
        adView.onAdClick(() -> {
            Logger.log("点击：" + slotName + " " + fallbackKey);
            return null;
        });
        adView.onAdClose(() -> {
            Logger.log("关闭：" + slotName + " " + fallbackKey);
            onClose();
            return null;
        });
        adView.onReward(() -> {
            onComplete();
            return null;
        });
        adView.onNoAD(() -> {
            onTimeout();
            return null;
        });
    }

    public void onComplete() {
    }

    public void onClose() {
        adView.destroy();
    }

    public void onTimeout() {
    }
}
