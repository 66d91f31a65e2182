// Stand-in for the iFlytek ad SDK (com.iflytek.voiceads), which can't be had here.
package com.iflytek.voiceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.iflytek.voiceads.config.AdError;
import com.iflytek.voiceads.conn.NativeDataRef;
import com.iflytek.voiceads.listener.IFLYNativeListener;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads one native ad of a slot. loadAd answers later on the main thread: an empty slot id gets
 * the no-ad error, any other an ad made from the request.
 */
public class IFLYNativeAd {
    private final String posId;
    private final IFLYNativeListener listener;
    private final Map<String, Object> parameters = new HashMap<>();

    public IFLYNativeAd(Context context, String posId, IFLYNativeListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onAdFailed(new AdError(AdError.NO_AD, "没有广告"));
            } else {
                listener.onAdLoaded(new NativeDataRef(posId));
            }
        });
    }
}
