// Stand-in for the TuiA ad SDK (com.mediamain.android), which can't be had here.
package com.mediamain.android.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mediamain.android.view.interfaces.FoxListener;

/**
 * The TuiA float ad view. loadAd answers on the main thread: a slot id of 0 or less gets
 * onFailedToReceiveAd; any other shows a plain label with the slot id and 广告, then reports
 * onReceiveAd and onAdExposure. Tapping the label reports onAdClick; tapping its × removes the ad
 * and reports onCloseClick.
 */
public class FoxWallView extends FrameLayout {
    /** The SDK's no-ad answer. */
    public static final int NO_AD_CODE = 404;

    private FoxListener listener;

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
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                if (slotId <= 0) {
                    if (listener != null) listener.onFailedToReceiveAd(NO_AD_CODE, "no ad");
                    return;
                }
                show(slotId);
                if (listener != null) {
                    listener.onReceiveAd();
                    listener.onAdExposure();
                }
            }
        });
    }

    private void show(int slotId) {
        Context context = getContext();
        TextView label = new TextView(context);
        label.setText(slotId + " 广告");
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0xFFE8543F);
        label.setGravity(Gravity.CENTER);
        label.setOnClickListener(v -> {
            if (listener != null) listener.onAdClick();
        });
        addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setOnClickListener(v -> {
            removeAllViews();
            if (listener != null) listener.onCloseClick();
        });
        addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }
}
