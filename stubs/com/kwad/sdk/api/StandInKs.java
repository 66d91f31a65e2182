// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which can't be had here.
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Shared helpers of the stand-in: main-thread posting, the no-ad answer and the plain ad views. */
final class StandInKs {
    /** The SDK's no-ad answer, given for a slot id of 0. */
    static final int NO_AD_CODE = 40003;
    static final String NO_AD_MESSAGE = "没有广告";

    private StandInKs() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void postDelayed(Runnable r, long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }

    static boolean noAd(KsScene scene) {
        return scene == null || scene.getPosId() <= 0;
    }

    /** A frame on a solid background with a centred label naming the slot and the word 广告. */
    static FrameLayout frame(Context context, long posId, int background) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(background);
        TextView text = new TextView(context);
        text.setText("广告\n" + posId);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        text.setPadding(24, 24, 24, 24);
        frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    static TextView control(FrameLayout frame, String label, int gravity) {
        TextView control = new TextView(frame.getContext());
        control.setText(label);
        control.setTextColor(Color.WHITE);
        control.setBackgroundColor(0x99000000);
        control.setPadding(16, 8, 16, 8);
        frame.addView(control, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return control;
    }

    /** Runs the action the first time the view is attached to a window (at once when it is). */
    static void onFirstAttach(View view, Runnable action) {
        if (view.isAttachedToWindow()) {
            action.run();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                action.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    static boolean cover(Activity activity, View view) {
        View content = activity == null ? null : activity.findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) {
            return false;
        }
        ((ViewGroup) content).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
