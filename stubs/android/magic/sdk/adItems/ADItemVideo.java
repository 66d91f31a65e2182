// Stand-in for the magic DSP ad SDK (android.magic.sdk), which can't be had here.
package android.magic.sdk.adItems;

import android.magic.sdk.ad.ADVideoListener;
import android.view.Gravity;
import android.widget.FrameLayout;
import com.qq.e.comm.StandInAds;

/**
 * A reward video: load caches it; shown once, as a plain view covering the resumed activity. A
 * tap is the click; 关闭 means it was watched to the end (reward, then close), 跳过 that it was
 * left early (close only).
 */
public class ADItemVideo extends ADItem {
    private ADVideoListener listener;

    ADItemVideo(String posId) {
        super(posId, 0, 0);
    }

    public void setVideoAdListener(ADVideoListener listener) {
        this.listener = listener;
    }

    public void setAdListener(ADVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandInAds.post(() -> {
            cached = true;
            if (listener != null) listener.onCacheSuccess();
        });
    }

    public void show() {
        if (!isValid()) {
            return;
        }
        android.app.Activity activity = resumedActivity();
        FrameLayout view = StandInAds.frame(activity, posId, 0xFFFFCC80);
        if (!StandInAds.cover(activity, view)) {
            return;
        }
        shown = true;
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(v, 1);
        });
        StandInAds.control(view, "跳过", Gravity.TOP | Gravity.START).setOnClickListener(v -> {
            StandInAds.detach(view);
            if (listener != null) listener.onAdCClose();
        });
        StandInAds.control(view, "关闭", Gravity.TOP | Gravity.END).setOnClickListener(v -> {
            StandInAds.detach(view);
            if (listener != null) {
                listener.onReward(this);
                listener.onAdCClose();
            }
        });
        if (listener != null) listener.onAdCShow(view, 1);
    }
}
