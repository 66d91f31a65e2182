// Stand-in for the "realization" keep-alive and ad SDK (com.android.sdk.realization), which can't
// be had here: it keeps the calls the app makes and the state they set, and does nothing on a device.
package com.android.sdk.realization.manager;

import android.content.Context;

public final class RealizationManager {
    private static Context context;
    private static boolean enabled;
    private static String qid = "";

    private RealizationManager() {}

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /** The install's channel id changed. */
    public static void reSetQid(String newQid) {
        qid = newQid;
    }
}
