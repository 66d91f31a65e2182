// Stand-in for the Baidu ad SDK (com.baidu.mobads), which can't be had here.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A Baidu splash ad rendered into the given ViewGroup. load() answers later on the main thread:
 * an empty slot id has no ad (onAdFailed), any other is loaded (onADLoaded). show() puts a plain
 * view naming the slot and the word 广告 into the ViewGroup (onAdPresent); tapping it reports
 * onAdClick; 跳过 or the end of a 5 s countdown ends it (onAdDismissed).
 */
public class SplashAd {
    private static final long COUNTDOWN_MS = 5000;

    private final Context context;
    private final ViewGroup parent;
    private final SplashAdListener listener;
    private final String posId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable timeOver = this::dismiss;
    private boolean loaded;
    private boolean dismissed;

    public SplashAd(Context context, ViewGroup parent, SplashAdListener listener, String posId,
            boolean canClick) {
        this.context = context;
        this.parent = parent;
        this.listener = listener;
        this.posId = posId;
    }

    public void load() {
        main.post(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onAdFailed("no ad");
                return;
            }
            loaded = true;
            listener.onADLoaded();
        });
    }

    public void show() {
        if (!loaded || parent == null) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout ad = new FrameLayout(context);
        ad.setBackgroundColor(0xFFC8E6C9);
        TextView label = new TextView(context);
        label.setText("广告\n" + posId);
        label.setTextColor(0xFF1B5E20);
        label.setGravity(Gravity.CENTER);
        ad.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ad.setOnClickListener(v -> listener.onAdClick());
        TextView skip = new TextView(context);
        skip.setText("跳过");
        skip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(0x99000000);
        int pad = Math.round(4 * density);
        skip.setPadding(2 * pad, pad, 2 * pad, pad);
        skip.setOnClickListener(v -> dismiss());
        ad.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        parent.removeAllViews();
        parent.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdPresent();
        main.postDelayed(timeOver, COUNTDOWN_MS);
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        main.removeCallbacks(timeOver);
        listener.onAdDismissed();
    }

    /** Stops the countdown; a later dismiss is not reported. */
    public void destroy() {
        dismissed = true;
        main.removeCallbacks(timeOver);
    }
}
