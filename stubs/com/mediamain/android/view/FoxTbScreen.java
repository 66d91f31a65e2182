// Stand-in for the Tuia ad SDK (com.mediamain.android.view), which can't be had here.
package com.mediamain.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.mediamain.android.view.interfaces.FoxListener;

/**
 * Tuia's interstitial ad, shown in a dialog over the activity. loadAd answers later on the main
 * thread: a slot id of 0 or less has no ad (onFailedToReceiveAd); any other gets a plain ad naming
 * the slot and the word 广告 (onReceiveAd, then onAdExposure once shown). Tapping the ad reports
 * onAdClick; its × control closes the dialog and reports onCloseClick.
 */
public class FoxTbScreen {
    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private FoxListener listener;
    private Dialog dialog;

    public FoxTbScreen(Activity activity) {
        this.activity = activity;
    }

    public void setAdListener(FoxListener listener) {
        this.listener = listener;
    }

    public void loadAd(int slotId, String userId) {
        main.post(() -> {
            if (listener == null || activity.isFinishing()) {
                return;
            }
            if (slotId <= 0) {
                listener.onFailedToReceiveAd(FoxWallView.NO_AD_CODE, "no ad");
                return;
            }
            listener.onReceiveAd();
            show(slotId);
        });
    }

    private void show(int slotId) {
        FrameLayout ad = new FrameLayout(activity);
        ad.setBackgroundColor(0xFFFFE0B2);
        TextView label = new TextView(activity);
        label.setText("广告\n" + slotId);
        label.setTextColor(0xFFE65100);
        label.setGravity(Gravity.CENTER);
        ad.addView(label, new FrameLayout.LayoutParams(600, 600, Gravity.CENTER));
        ad.setOnClickListener(v -> listener.onAdClick());
        TextView close = new TextView(activity);
        close.setText("×");
        close.setOnClickListener(v -> {
            destroy();
            listener.onCloseClick();
        });
        ad.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog = new Dialog(activity);
        dialog.setContentView(ad);
        dialog.setCancelable(false);
        dialog.show();
        ad.post(() -> {
            if (dialog != null) {
                listener.onAdExposure();
            }
        });
    }

    /** Closes the ad if it is showing. */
    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
