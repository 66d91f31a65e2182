// Stand-in for the realization SDK's page check (app.sdk.core.ads.util.ActivityStateChecker).
package app.sdk.core.ads.util;

import android.app.Activity;

public final class ActivityStateChecker {
    private ActivityStateChecker() {}

    /** The page can still show an ad: it is neither finishing nor destroyed. */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
