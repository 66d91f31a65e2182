// Stand-in for the Tuia ad SDK (com.mediamain.android.view), which can't be had here.
package com.mediamain.android.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mediamain.android.view.interfaces.FoxListener;

/**
 * Tuia's floating ad view, declared in a layout. loadAd answers later on the main thread: a slot
 * id of 0 or less has no ad (onFailedToReceiveAd); any other gets a plain ad naming the slot and
 * the word 广告, shown inside this view (onReceiveAd, then onAdExposure once it is on screen).
 * Tapping the ad reports onAdClick; its × control hides the view and reports onCloseClick.
 */
public class FoxWallView extends FrameLayout {
    /** The SDK's answer when it has no ad for the request. */
    public static final int NO_AD_CODE = 1001;

    private static final int BACKGROUND = 0xFFFFCDD2;
    private static final int TEXT = 0xFFB71C1C;

    private final Handler main = new Handler(Looper.getMainLooper());
    private FoxListener listener;
    private int request;

    public FoxWallView(Context context) {
        super(context);
    }

    public FoxWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FoxWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdListener(FoxListener listener) {
        this.listener = listener;
    }

    public void loadAd(final int slotId) {
        final int current = ++request;
        main.post(() -> {
            if (current != request) {
                return; // a later loadAd replaced this one
            }
            removeAllViews();
            if (slotId <= 0) {
                if (listener != null) {
                    listener.onFailedToReceiveAd(NO_AD_CODE, "no ad");
                }
                return;
            }
            show(slotId, current);
        });
    }

    private void show(int slotId, final int current) {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout ad = new FrameLayout(context);
        ad.setBackgroundColor(BACKGROUND);
        TextView label = new TextView(context);
        label.setText("广告\n" + slotId);
        label.setTextColor(TEXT);
        label.setGravity(Gravity.CENTER);
        int pad = Math.round(8 * density);
        label.setPadding(pad, pad, pad, pad);
        ad.addView(label, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ad.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClick();
            }
        });
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0x99000000);
        close.setPadding(pad / 2, 0, pad / 2, 0);
        close.setOnClickListener(v -> {
            request++;
            removeAllViews();
            setVisibility(GONE);
            if (listener != null) {
                listener.onCloseClick();
            }
        });
        ad.addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        addView(ad, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (listener != null) {
            listener.onReceiveAd();
        }
        // runs once the ad is attached to a window
        ad.post(() -> {
            if (current == request && listener != null) {
                listener.onAdExposure();
            }
        });
    }
}
