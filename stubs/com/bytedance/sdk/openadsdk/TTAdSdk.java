// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Entry point: keeps the config and context from init and hands out the one ad manager. */
public final class TTAdSdk {
    private static volatile Context initContext;
    private static volatile TTAdConfig config;
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        initContext = context;
        config = adConfig;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    /** The context init got, or null before init. */
    static Context initContext() {
        return initContext;
    }
}
