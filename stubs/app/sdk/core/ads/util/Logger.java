// Stand-in for the realization SDK's ad log (app.sdk.core.ads.util.Logger).
package app.sdk.core.ads.util;

import android.util.Log;

public final class Logger {
    private static final String TAG = "AdSdk";

    private Logger() {}

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void error(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }
}
