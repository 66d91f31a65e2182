// Stand-in for the magic DSP ad SDK (android.magic.sdk), which can't be had here.
package android.magic.sdk.ad;

import android.magic.sdk.ad.dispatch.DispatchParam;
import android.view.View;

/** Events of a feed ad: material cached, rendered, shown, clicked, closed. */
public interface ADFeedListener {
    void onError(int code, String message);

    void onCacheSuccess();

    default void onCacheFail() {
    }

    void onRenderSuccess(View view, float width, float height);

    void onRenderFail(View view, String message, int code);

    void onAdCShow(View view, int type);

    void onAdClicked(View view, int type);

    default void onAdCClose() {
    }

    default void onDispatch(DispatchParam param) {
    }
}
