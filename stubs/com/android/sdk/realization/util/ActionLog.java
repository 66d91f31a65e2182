// Stand-in for the realization SDK's action log (com.android.sdk.realization.util.ActionLog).
package com.android.sdk.realization.util;

import android.util.Log;

public final class ActionLog {
    private ActionLog() {}

    public static void log(String message) {
        Log.d("ActionLog", message);
    }
}
