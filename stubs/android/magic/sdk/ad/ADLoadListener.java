// Stand-in for the magic DSP ad SDK (android.magic.sdk), which can't be had here.
package android.magic.sdk.ad;

import android.magic.sdk.adItems.ADItem;
import java.util.List;

/** The answer to a load: the ads of the slot, or an error (no ad for an empty slot id). */
public interface ADLoadListener {
    void onError(int code, String message);

    void onNativeExpressAdLoad(List<? extends ADItem> ads);
}
