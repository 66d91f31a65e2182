// Stand-in for the GDT (Tencent 优量汇) ad SDK (com.qq.e), which can't be had here.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.qq.e.comm.StandInAds;

/**
 * A splash ad: fetched for the slot, then shown in a container as a plain view naming the slot
 * with a 跳过 control. On screen it counts down 5 s (a tick a second) and is dismissed at the end
 * or when 跳过 is tapped; a tap elsewhere is the click.
 */
public class SplashAD {
    private static final long SHOW_MS = 5000;
    private static final long VALID_MS = 30 * 60 * 1000;

    private final Context context;
    private final String posId;
    private final SplashADListener listener;
    private boolean fetched;
    private boolean dismissed;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    /** Loads the slot's material ahead; the stand-in has nothing to load. */
    public void preLoad() {
    }

    public void fetchAdOnly() {
        StandInAds.post(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onNoAD(StandInAds.noAd());
                return;
            }
            fetched = true;
            listener.onADLoaded(SystemClock.elapsedRealtime() + VALID_MS);
        });
    }

    public void showAd(ViewGroup container) {
        if (!fetched || container == null) {
            return;
        }
        FrameLayout view = StandInAds.frame(container.getContext(), posId, 0xFFC8E6C9);
        view.setOnClickListener(v -> listener.onADClicked());
        StandInAds.control(view, "跳过", Gravity.TOP | Gravity.END).setOnClickListener(v -> dismiss());
        container.removeAllViews();
        container.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADPresent();
        StandInAds.onFirstAttach(view, () -> {
            listener.onADExposure();
            for (long left = SHOW_MS; left > 0; left -= 1000) {
                final long tick = left;
                StandInAds.postDelayed(() -> {
                    if (!dismissed) listener.onADTick(tick);
                }, SHOW_MS - left);
            }
            StandInAds.postDelayed(this::dismiss, SHOW_MS);
        });
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        listener.onADDismissed();
    }
}
