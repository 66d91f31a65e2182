// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * An express ad: a plain view naming the slot, sized from the slot's accepted size, with a 关闭
 * control. Attaching the view reports onAdShow once; a tap reports onAdClicked.
 */
final class StandInExpressAd implements TTNativeExpressAd {
    private static final int BACKGROUND = 0xFFFFE0B2;
    private static final int TEXT = 0xFF4E342E;

    private final FrameLayout view;
    private final float widthDp;
    private final float heightDp;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private ExpressVideoAdListener videoAdListener;
    private boolean canInterruptVideoPlay;
    private boolean shown;
    private boolean shownAsInterstitial;
    private boolean destroyed;

    StandInExpressAd(Context context, AdSlot slot) {
        int[] size = StandInViews.sizePx(context, slot);
        float density = StandInViews.density(context);
        widthDp = size[0] / density;
        heightDp = size[1] / density;
        view = StandInViews.adFrame(context, "广告\n" + slot.codeId(), BACKGROUND, TEXT,
                StandInViews.sideOrWrap(size[0]), StandInViews.sideOrWrap(size[1]));
        view.setOnClickListener(v -> {
            if (!destroyed && listener != null) {
                listener.onAdClicked(view, getInteractionType());
            }
        });
        StandInViews.control(view, "关闭", Gravity.TOP | Gravity.END).setOnClickListener(v -> close());
        StandInViews.onAttach(view, this::reportShow);
    }

    private void reportShow() {
        if (!shown && !destroyed && listener != null) {
            shown = true;
            listener.onAdShow(view, getInteractionType());
        }
    }

    /** The 关闭 control: an interstitial goes away; the listeners hear dismiss and dislike. */
    private void close() {
        if (destroyed) {
            return;
        }
        if (shownAsInterstitial) {
            shownAsInterstitial = false;
            StandInViews.detach(view);
        }
        if (listener instanceof AdInteractionListener) {
            ((AdInteractionListener) listener).onAdDismiss();
        }
        if (dislikeCallback != null) {
            dislikeCallback.onSelected(0, "关闭", false);
        }
    }

    @Override
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback cb) {
        this.dislikeCallback = cb;
    }

    @Override
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    /** The view was made at load, so rendering always succeeds; the listener then set hears it. */
    @Override
    public void render() {
        StandInViews.post(() -> {
            if (!destroyed && listener != null) {
                listener.onRenderSuccess(view, widthDp, heightDp);
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        shownAsInterstitial = false;
        StandInViews.detach(view);
        listener = null;
        dislikeCallback = null;
        videoAdListener = null;
    }

    @Override
    public void showInteractionExpressAd(Activity activity) {
        ViewGroup content = StandInViews.content(activity);
        if (destroyed || content == null) {
            return;
        }
        StandInViews.detach(view);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        shownAsInterstitial = true;
        reportShow();
    }

    @Override
    public View getExpressAdView() {
        return view;
    }

    /** Kept; these ads carry no video, so it is never called. */
    @Override
    public void setVideoAdListener(ExpressVideoAdListener listener) {
        this.videoAdListener = listener;
    }

    @Override
    public void setCanInterruptVideoPlay(boolean canInterrupt) {
        this.canInterruptVideoPlay = canInterrupt;
    }
}
