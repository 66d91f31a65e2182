// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Makes the objects that load ads. */
public final class TTAdManager {
    TTAdManager() {
    }

    /** A loader bound to the given context; a null context falls back to the one init got. */
    public TTAdNative createAdNative(Context context) {
        return new StandInAdNative(context != null ? context : TTAdSdk.initContext());
    }
}
