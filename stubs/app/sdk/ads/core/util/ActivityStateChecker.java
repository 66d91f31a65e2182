// Stand-in for the realization SDK's older page check (app.sdk.ads.core.util.ActivityStateChecker).
package app.sdk.ads.core.util;

import android.app.Activity;

public final class ActivityStateChecker {
    private ActivityStateChecker() {}

    public static boolean isActive(Activity activity) {
        return app.sdk.core.ads.util.ActivityStateChecker.isActivityAlive(activity);
    }
}
