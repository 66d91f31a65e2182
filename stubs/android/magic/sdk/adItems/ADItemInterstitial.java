// Stand-in for the magic DSP ad SDK (android.magic.sdk), which can't be had here.
package android.magic.sdk.adItems;

import android.app.Activity;
import android.magic.sdk.ad.InterstitialAdListener;
import android.view.Gravity;
import android.widget.FrameLayout;
import com.qq.e.comm.StandInAds;

/**
 * An interstitial: load caches it, render makes its view (the slot id and 广告), shown once
 * over the activity. A tap is the click, 关闭 closes it.
 */
public class ADItemInterstitial extends ADItem {
    private InterstitialAdListener listener;
    private FrameLayout view;

    ADItemInterstitial(String posId) {
        super(posId, 0, 0);
    }

    public void setInterstitialListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandInAds.post(() -> {
            cached = true;
            if (listener != null) listener.onCacheSuccess();
        });
    }

    public void render() {
        StandInAds.post(() -> {
            view = StandInAds.frame(app(), posId, 0xFFF8BBD0);
            if (listener != null) listener.onRenderSuccess(view, 0f, 0f);
        });
    }

    public boolean isRendered() {
        return view != null;
    }

    public boolean isReady() {
        return view != null && !shown;
    }

    public void show(Activity activity) {
        if (!isReady()) {
            return;
        }
        FrameLayout frame = view;
        if (!StandInAds.cover(activity, frame)) {
            return;
        }
        shown = true;
        frame.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(v, 1);
        });
        StandInAds.control(frame, "关闭", Gravity.TOP | Gravity.END).setOnClickListener(v -> {
            StandInAds.detach(frame);
            if (listener != null) listener.onAdCClose();
        });
        if (listener != null) listener.onAdCShow(frame, 1);
    }
}
