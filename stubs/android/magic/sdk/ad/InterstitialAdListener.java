// Stand-in for the magic DSP ad SDK (android.magic.sdk), which can't be had here.
package android.magic.sdk.ad;

import android.magic.sdk.ad.dispatch.DispatchParam;
import android.view.View;

/** Events of an interstitial: cached, rendered, shown, clicked, closed. */
public interface InterstitialAdListener {
    void onError(int code, String message);

    void onCacheSuccess();

    void onCacheFail();

    void onRenderSuccess(View view, float width, float height);

    default void onRenderFail(View view, String message, int code) {
    }

    default void onAdCShow(View view, int type) {
    }

    default void onAdClicked(View view, int type) {
    }

    default void onAdCClose() {
    }

    void onDispatch(DispatchParam param);
}
