// Stand-in for the GDT (Tencent 优量汇) ad SDK (com.qq.e), which can't be had here.
package com.qq.e.ads.interstitial3;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import com.qq.e.ads.nativ.express2.VideoOption2;
import com.qq.e.comm.StandInAds;

/**
 * A half-screen interstitial: once loaded, shown over the activity as a plain view naming the
 * slot. A tap is the click; 关闭 means its video played to the end, then it closes.
 */
public class ExpressInterstitialAD {
    private final String posId;
    private final ExpressInterstitialAdListener listener;
    private VideoOption2 videoOption;
    private boolean loaded;
    private FrameLayout view;

    public ExpressInterstitialAD(Context context, String posId, ExpressInterstitialAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption2 option) {
        videoOption = option;
    }

    public void loadHalfScreenAD() {
        StandInAds.post(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onError(StandInAds.noAd());
                return;
            }
            loaded = true;
            listener.onAdLoaded();
            listener.onVideoCached();
        });
    }

    public void showHalfScreenAD(Activity activity) {
        if (!loaded || view != null) {
            return;
        }
        FrameLayout frame = StandInAds.frame(activity, posId, 0xFFE1BEE7);
        if (!StandInAds.cover(activity, frame)) {
            return;
        }
        view = frame;
        frame.setOnClickListener(v -> listener.onClick());
        StandInAds.control(frame, "关闭", Gravity.TOP | Gravity.END).setOnClickListener(v -> {
            listener.onVideoComplete();
            closeHalfScreenAD();
        });
        listener.onShow();
        listener.onExpose();
    }

    public void closeHalfScreenAD() {
        if (view == null) {
            return;
        }
        StandInAds.detach(view);
        view = null;
        listener.onClose();
    }

    public void destroy() {
        loaded = false;
    }
}
