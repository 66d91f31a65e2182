// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which can't be had here.
package com.kwad.sdk.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Loads the ads of a scene and answers through the listener of each kind. */
public class KsLoadManager {
    KsLoadManager() {
    }

    private static int count(KsScene scene) {
        return Math.max(1, scene.getAdNum());
    }

    /**
     * This stub builds its ads locally and answers on the main thread, failing only for a null
     * scene or a slot id of 0 or less. The real SDK requests ads from Kuaishou's ad server, so it
     * can also fail for other reasons, such as having no ad to fill or a network error.
     */
    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        StandInKs.post(() -> {
            if (StandInKs.noAd(scene)) {
                listener.onError(StandInKs.NO_AD_CODE, StandInKs.NO_AD_MESSAGE);
                return;
            }
            listener.onRequestResult(1);
            listener.onSplashScreenAdLoad(new KsSplashScreenAd(scene.getPosId()));
        });
    }

    public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
        StandInKs.post(() -> {
            if (StandInKs.noAd(scene)) {
                listener.onError(StandInKs.NO_AD_CODE, StandInKs.NO_AD_MESSAGE);
                return;
            }
            List<KsInterstitialAd> ads = new ArrayList<>();
            for (int i = 0; i < count(scene); i++) ads.add(new KsInterstitialAd(scene.getPosId()));
            listener.onRequestResult(ads.size());
            listener.onInterstitialAdLoad(ads);
        });
    }

    public void loadNativeAd(KsScene scene, NativeAdListener listener) {
        StandInKs.post(() -> {
            if (StandInKs.noAd(scene)) {
                listener.onError(StandInKs.NO_AD_CODE, StandInKs.NO_AD_MESSAGE);
                return;
            }
            List<KsNativeAd> ads = new ArrayList<>();
            for (int i = 0; i < count(scene); i++) ads.add(new KsNativeAd(scene.getPosId()));
            listener.onNativeAdLoad(ads);
        });
    }

    public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
        StandInKs.post(() -> {
            if (StandInKs.noAd(scene)) {
                listener.onError(StandInKs.NO_AD_CODE, StandInKs.NO_AD_MESSAGE);
                return;
            }
            List<KsFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < count(scene); i++) ads.add(new KsFeedAd(scene.getPosId()));
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        StandInKs.post(() -> {
            if (StandInKs.noAd(scene)) {
                listener.onError(StandInKs.NO_AD_CODE, StandInKs.NO_AD_MESSAGE);
                return;
            }
            listener.onRequestResult(1);
            listener.onRewardVideoAdLoad(Collections.singletonList(new KsRewardVideoAd(scene.getPosId())));
        });
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onInterstitialAdLoad(List<KsInterstitialAd> ads);
    }

    public interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<KsNativeAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }
}
