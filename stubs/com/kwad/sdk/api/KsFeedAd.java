// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which can't be had here.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A template feed ad: its view names the slot and has a 不感兴趣 (dislike) control. Its first time
 * on screen is the show, a tap the click.
 */
public class KsFeedAd {
    private final long posId;
    private AdInteractionListener listener;

    KsFeedAd(long posId) {
        this.posId = posId;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getFeedView(Context context) {
        FrameLayout view = StandInKs.frame(context, posId, 0xFFDCEDC8);
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked();
        });
        StandInKs.control(view, "不感兴趣", Gravity.TOP | Gravity.END).setOnClickListener(v -> {
            if (listener != null) listener.onDislikeClicked();
        });
        StandInKs.onFirstAttach(view, () -> {
            if (listener != null) listener.onAdShow();
        });
        return view;
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();
    }
}
