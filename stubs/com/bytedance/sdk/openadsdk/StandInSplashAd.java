// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A splash ad: a plain view naming the slot with a 跳过 control. Attaching it reports onAdShow and
 * starts a 5 s countdown that ends in onAdTimeOver, unless 跳过 was tapped first (onAdSkip).
 */
final class StandInSplashAd implements TTSplashAd {
    private static final long COUNTDOWN_MS = 5000;
    private static final int BACKGROUND = 0xFFBBDEFB;
    private static final int TEXT = 0xFF0D47A1;

    private final FrameLayout view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeOver = () -> finish(false);
    private AdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private ISplashClickEyeListener clickEyeListener;
    private boolean shown;
    private boolean finished;

    StandInSplashAd(Context context, AdSlot slot) {
        int[] size = StandInViews.sizePx(context, slot);
        view = StandInViews.adFrame(context, "广告\n" + slot.codeId(), BACKGROUND, TEXT,
                StandInViews.sideOrWrap(size[0]), StandInViews.sideOrWrap(size[1]));
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(view, getInteractionType());
            }
        });
        StandInViews.control(view, "跳过", Gravity.TOP | Gravity.END)
                .setOnClickListener(v -> finish(true));
        StandInViews.onAttach(view, () -> {
            if (shown) {
                return;
            }
            shown = true;
            if (listener != null) {
                listener.onAdShow(view, getInteractionType());
            }
            handler.postDelayed(timeOver, COUNTDOWN_MS);
        });
    }

    /** Ends the ad once: skipped by the 跳过 control, or run out after the countdown. */
    private void finish(boolean skipped) {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(timeOver);
        if (listener != null) {
            if (skipped) {
                listener.onAdSkip();
            } else {
                listener.onAdTimeOver();
            }
        }
    }

    @Override
    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    /** Kept; this ad downloads nothing, so it is never called. */
    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    @Override
    public View getSplashView() {
        return view;
    }

    @Override
    public void setSplashClickEyeListener(ISplashClickEyeListener listener) {
        this.clickEyeListener = listener;
    }
}
