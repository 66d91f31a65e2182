// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The loader: each call answers once, later, on the main thread. An empty or missing code id gets
 * the no-ad error; otherwise ads are made from the slot.
 */
final class StandInAdNative implements TTAdNative {
    private static final int NO_CONTEXT_CODE = -1;
    private static final String NO_CONTEXT_MESSAGE =
            "no context: createAdNative got null and TTAdSdk.init was not called";

    private interface ErrorSink {
        void onError(int code, String message);
    }

    private final Context context;

    StandInAdNative(Context context) {
        this.context = context;
    }

    /** Posts the answer: the no-ad error, a no-context error for ads that need views, or load. */
    private void answer(AdSlot slot, boolean needsContext, ErrorSink errors, Runnable load) {
        StandInViews.post(() -> {
            if (StandInViews.noAd(slot)) {
                errors.onError(StandInViews.NO_AD_CODE, StandInViews.NO_AD_MESSAGE);
            } else if (needsContext && context == null) {
                errors.onError(NO_CONTEXT_CODE, NO_CONTEXT_MESSAGE);
            } else {
                load.run();
            }
        });
    }

    @Override
    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        if (listener == null) {
            return;
        }
        // Ads are made here from the slot alone, with no network request, unlike the Pangle SDK,
        // which fetches ad material from its servers; an adCount of 0 or less gives an empty list
        // rather than an error.
        answer(slot, false, listener::onError, () -> {
            List<TTFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount(); i++) {
                ads.add(new StandInFeedAd(slot));
            }
            listener.onFeedAdLoad(ads);
        });
    }

    @Override
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    @Override
    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    @Override
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    @Override
    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    private void loadExpress(AdSlot slot, NativeExpressAdListener listener) {
        if (listener == null) {
            return;
        }
        answer(slot, true, listener::onError, () -> {
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount(); i++) {
                ads.add(new StandInExpressAd(context, slot));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        if (listener == null) {
            return;
        }
        answer(slot, false, listener::onError, () -> {
            // The cached callback follows the load at once, because this stub downloads no video
            // file; in the Pangle SDK it comes later, once the video has been fetched.
            listener.onFullScreenVideoAdLoad(new StandInVideoAd.FullScreen(slot));
            listener.onFullScreenVideoCached();
        });
    }

    @Override
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (listener == null) {
            return;
        }
        answer(slot, false, listener::onError, () -> {
            listener.onRewardVideoAdLoad(new StandInVideoAd.Reward(slot));
            listener.onRewardVideoCached();
        });
    }

    /** Answers at once, well within the timeout, so onTimeout is never reported. */
    @Override
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMs) {
        if (listener == null) {
            return;
        }
        answer(slot, true, listener::onError,
                () -> listener.onSplashAdLoad(new StandInSplashAd(context, slot)));
    }
}
