// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

/** A template ad the SDK renders into a view of its own. */
public interface TTNativeExpressAd {
    /** Also takes an {@link AdInteractionListener}, which in addition hears onAdDismiss. */
    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    int getInteractionType();

    /** Reports onRenderSuccess (or onRenderFail) later on the main thread. */
    void render();

    /** Detaches the view; the ad reports nothing afterwards. */
    void destroy();

    /** Shows the view over the activity's content, as an interstitial. */
    void showInteractionExpressAd(Activity activity);

    View getExpressAdView();

    void setVideoAdListener(ExpressVideoAdListener listener);

    void setCanInterruptVideoPlay(boolean canInterrupt);

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdPaused();

        void onVideoAdComplete();

        void onClickRetry();
    }
}
