// Stand-in for the GDT (Tencent 优量汇) ad SDK (com.qq.e), which can't be had here.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import com.qq.e.comm.StandInAds;

/**
 * A banner: a plain view naming the slot once loaded, with a 关闭 control. Its first time on
 * screen is the exposure, a tap the click, 关闭 the close.
 */
public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private int refresh;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /** Seconds between banner changes; 0 keeps the first. */
    public void setRefresh(int seconds) {
        refresh = seconds;
    }

    public void loadAD() {
        StandInAds.post(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onNoAD(StandInAds.noAd());
                return;
            }
            removeAllViews();
            StandInAds.frame(this, posId, 0xFFB2DFDB);
            setOnClickListener(v -> listener.onADClicked());
            StandInAds.control(this, "关闭", Gravity.TOP | Gravity.END).setOnClickListener(v -> {
                StandInAds.detach(this);
                listener.onADClosed();
            });
            StandInAds.onFirstAttach(this, listener::onADExposure);
            listener.onADReceive();
        });
    }
}
