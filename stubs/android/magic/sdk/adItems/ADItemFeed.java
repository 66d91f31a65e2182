// Stand-in for the magic DSP ad SDK (android.magic.sdk), which can't be had here.
package android.magic.sdk.adItems;

import android.magic.sdk.ad.ADFeedListener;
import android.widget.FrameLayout;
import com.qq.e.comm.StandInAds;

/**
 * A template feed ad: load caches it, render makes its view (the slot id and 广告); the view
 * reports its exposure once it is on screen and a click when tapped.
 */
public class ADItemFeed extends ADItem {
    private ADFeedListener listener;

    ADItemFeed(String posId, int width, int height) {
        super(posId, width, height);
    }

    public void setFeedAdListener(ADFeedListener listener) {
        this.listener = listener;
    }

    public void setFeedListener(ADFeedListener listener) {
        this.listener = listener;
    }

    public void setAdListener(ADFeedListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandInAds.post(() -> {
            cached = true;
            if (listener != null) listener.onCacheSuccess();
        });
    }

    /** Caches the material without telling, so a rendered ad is ready to show. */
    public void prepare() {
        cached = true;
    }

    /** Renders the ad (caching it first when it was not loaded). */
    public void render() {
        StandInAds.post(() -> {
            if (!cached) {
                cached = true;
                if (listener != null) listener.onCacheSuccess();
            }
            FrameLayout view = StandInAds.frame(app(), posId, 0xFFB2DFDB);
            view.setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked(v, 1);
            });
            StandInAds.onFirstAttach(view, () -> {
                shown = true;
                if (listener != null) listener.onAdCShow(view, 1);
            });
            if (listener != null) listener.onRenderSuccess(view, width, height);
        });
    }
}
