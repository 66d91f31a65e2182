// Stand-in for the magic DSP ad SDK (android.magic.sdk), which can't be had here.
package android.magic.sdk.ad;

import android.magic.sdk.ad.dispatch.DispatchParam;
import android.magic.sdk.adItems.ADItemVideo;
import android.view.View;

/** Events of a reward video: cached, shown, clicked, rewarded (watched to the end), closed. */
public interface ADVideoListener {
    void onError(int code, String message);

    void onCacheSuccess();

    void onCacheFail();

    default void onAdCShow(View view, int type) {
    }

    default void onAdClicked(View view, int type) {
    }

    default void onReward(ADItemVideo item) {
    }

    default void onAdCClose() {
    }

    void onDispatch(DispatchParam param);
}
