// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which can't be had here.
package com.kwad.sdk.api;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * An interstitial: shown over the activity as a plain view naming the slot. A tap is the click;
 * 关闭 closes it, which the SDK reports twice over, as the ad's close and the page's dismissal.
 */
public class KsInterstitialAd {
    private final long posId;
    private AdInteractionListener listener;
    private FrameLayout view;

    KsInterstitialAd(long posId) {
        this.posId = posId;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        if (view != null) {
            return;
        }
        FrameLayout frame = StandInKs.frame(activity, posId, 0xFFD1C4E9);
        if (!StandInKs.cover(activity, frame)) {
            return;
        }
        view = frame;
        frame.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked();
        });
        StandInKs.control(frame, "关闭", Gravity.TOP | Gravity.END).setOnClickListener(v -> {
            StandInKs.detach(frame);
            if (listener != null) {
                listener.onAdClosed();
                listener.onPageDismiss();
            }
        });
        if (listener != null) listener.onAdShow();
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdClosed();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedAd();
    }
}
