// Stand-in for the ad loader SDK (com.android.sdk.loader), which can't be had here: it keeps the
// hook each video ad registers; no loader is there to call it.
package com.android.sdk.loader;

import java.util.Map;
import java.util.WeakHashMap;

public final class AdCaller {
    private static final Map<Object, ProxyMethodCall> hooks = new WeakHashMap<>();

    private AdCaller() {}

    public static synchronized void registerForVideo(Object ad, ProxyMethodCall call) {
        hooks.put(ad, call);
    }
}
