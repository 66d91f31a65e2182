// Stand-in for the magic DSP ad SDK (android.magic.sdk), which can't be had here.
package android.magic.sdk.ad;

import android.magic.sdk.adItems.ADItem;
import com.qq.e.comm.StandInAds;
import java.util.Collections;

/**
 * Loads the ads of a request: later, on the main thread, one ad of the kind asked for, made from
 * the request; an empty slot id gets the SDK's no-ad error.
 */
public final class ADConfig {
    static final int NO_AD_CODE = 40001;

    private ADConfig() {
    }

    public static void loadAd(ADParams params, ADLoadListener listener) {
        StandInAds.post(() -> {
            if (params.posId == null || params.posId.isEmpty()) {
                listener.onError(NO_AD_CODE, "没有广告");
                return;
            }
            int width = params.size == null ? 0 : params.size.getWidth();
            int height = params.size == null ? 0 : params.size.getHeight();
            listener.onNativeExpressAdLoad(Collections.singletonList(ADItem.make(params.type.name, params.posId, width, height)));
        });
    }

    public static void loadNativeExpressAd(ADParams params, ADLoadListener listener) {
        loadAd(params, listener);
    }
}
