// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A video ad (full-screen or reward), shown once as a plain view covering the activity's content.
 * A tap is a bar click; 关闭 means the video was watched to the end, 跳过 that it was skipped;
 * either then closes the ad and removes the view.
 */
abstract class StandInVideoAd {
    private static final int BACKGROUND = 0xFF37474F;
    private static final int TEXT = 0xFFFFFFFF;

    enum Event { SHOW, BAR_CLICK, COMPLETE, SKIP, CLOSE }

    private final String codeId;
    private FrameLayout screen;
    private boolean shown;

    StandInVideoAd(AdSlot slot) {
        codeId = slot.codeId();
    }

    /** Passes the event to the ad's listener, if one is set. */
    abstract void report(Event event);

    final void show(Activity activity) {
        ViewGroup content = StandInViews.content(activity);
        if (shown || content == null) {
            return;
        }
        shown = true;
        FrameLayout frame = StandInViews.adFrame(activity, "广告 视频\n" + codeId, BACKGROUND, TEXT,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frame.setOnClickListener(v -> report(Event.BAR_CLICK));
        StandInViews.control(frame, "跳过", Gravity.TOP | Gravity.START)
                .setOnClickListener(v -> finish(Event.SKIP));
        StandInViews.control(frame, "关闭", Gravity.TOP | Gravity.END)
                .setOnClickListener(v -> finish(Event.COMPLETE));
        screen = frame;
        content.addView(frame, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        report(Event.SHOW);
    }

    private void finish(Event how) {
        FrameLayout current = screen;
        if (current == null) {
            return;
        }
        screen = null;
        report(how);
        report(Event.CLOSE);
        StandInViews.detach(current);
    }

    static final class FullScreen extends StandInVideoAd implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;

        FullScreen(AdSlot slot) {
            super(slot);
        }

        @Override
        public void setFullScreenVideoAdInteractionListener(
                FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            show(activity);
        }

        @Override
        void report(Event event) {
            FullScreenVideoAdInteractionListener l = listener;
            if (l == null) {
                return;
            }
            switch (event) {
                case SHOW: l.onAdShow(); break;
                case BAR_CLICK: l.onAdVideoBarClick(); break;
                case COMPLETE: l.onVideoComplete(); break;
                case SKIP: l.onSkippedVideo(); break;
                case CLOSE: l.onAdClose(); break;
                default: break;
            }
        }
    }

    static final class Reward extends StandInVideoAd implements TTRewardVideoAd {
        private RewardAdInteractionListener listener;
        private TTAppDownloadListener downloadListener;

        Reward(AdSlot slot) {
            super(slot);
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        /** Kept; this ad downloads nothing, so it is never called. */
        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
            this.downloadListener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene,
                String sceneName) {
            show(activity);
        }

        /** Watching to the end earns the reward, which is verified before the completion. */
        @Override
        void report(Event event) {
            RewardAdInteractionListener l = listener;
            if (l == null) {
                return;
            }
            switch (event) {
                case SHOW: l.onAdShow(); break;
                case BAR_CLICK: l.onAdVideoBarClick(); break;
                case COMPLETE:
                    l.onRewardVerify(true, 1, "reward", 0, null);
                    l.onVideoComplete();
                    break;
                case SKIP: l.onSkippedVideo(); break;
                case CLOSE: l.onAdClose(); break;
                default: break;
            }
        }
    }
}
