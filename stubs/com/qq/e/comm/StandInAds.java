// Stand-in for the GDT (Tencent 优量汇) ad SDK (com.qq.e), which can't be had here.
package com.qq.e.comm;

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
import com.qq.e.comm.util.AdError;

/** Shared helpers of the stand-in: main-thread posting, the no-ad answer and the plain ad views. */
public final class StandInAds {
    private StandInAds() {
    }

    /** The SDK's no-ad answer, given for an empty slot id. */
    public static AdError noAd() {
        return new AdError(5004, "没有广告");
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void postDelayed(Runnable r, long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }

    /** A frame on a solid background with a centred label naming the slot and the word 广告. */
    public static FrameLayout frame(FrameLayout frame, String posId, int background) {
        frame.setBackgroundColor(background);
        TextView text = new TextView(frame.getContext());
        text.setText("广告\n" + posId);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        text.setPadding(24, 24, 24, 24);
        frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    public static FrameLayout frame(Context context, String posId, int background) {
        return frame(new FrameLayout(context), posId, background);
    }

    /** Adds a small tappable text control to a corner of the frame. */
    public static TextView control(FrameLayout frame, String label, int gravity) {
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
    public static void onFirstAttach(View view, Runnable action) {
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

    /** Covers the activity's content with the view; false when the activity has none. */
    public static boolean cover(Activity activity, View view) {
        View content = activity == null ? null : activity.findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) {
            return false;
        }
        ((ViewGroup) content).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    public static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
