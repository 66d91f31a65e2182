// Stand-in for the GDT (Tencent 优量汇) ad SDK (com.qq.e), which can't be had here.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.FrameLayout;
import com.qq.e.comm.StandInAds;
import java.util.HashMap;
import java.util.Map;

/**
 * A reward video: once loaded, shown once as a plain view covering the activity. A tap is the
 * click; 关闭 means it was watched to the end (reward, completion, close), 跳过 that it was left
 * early (close only, no reward).
 */
public class RewardVideoAD {
    private static final long VALID_MS = 30 * 60 * 1000;

    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandInAds.post(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onError(StandInAds.noAd());
                return;
            }
            expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
            shown = false;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        showAD(context instanceof Activity ? (Activity) context : null);
    }

    public void showAD(Activity activity) {
        if (shown || expireTimestamp == 0) {
            return;
        }
        FrameLayout view = StandInAds.frame(activity, posId, 0xFF90CAF9);
        if (!StandInAds.cover(activity, view)) {
            return;
        }
        shown = true;
        view.setOnClickListener(v -> listener.onADClick());
        StandInAds.control(view, "跳过", Gravity.TOP | Gravity.START).setOnClickListener(v -> {
            StandInAds.detach(view);
            listener.onADClose();
        });
        StandInAds.control(view, "关闭", Gravity.TOP | Gravity.END).setOnClickListener(v -> {
            StandInAds.detach(view);
            Map<String, Object> extra = new HashMap<>();
            extra.put("transId", posId);
            listener.onReward(extra);
            listener.onVideoComplete();
            listener.onADClose();
        });
        listener.onADShow();
        listener.onADExpose();
    }
}
