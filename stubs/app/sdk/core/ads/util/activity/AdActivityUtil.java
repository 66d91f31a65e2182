// Stand-in for the realization SDK's ad-page binding (app.sdk.core.ads.util.activity.AdActivityUtil):
// the SDK notes the page that shows an ad.
package app.sdk.core.ads.util.activity;

import android.app.Activity;

import app.sdk.core.ads.util.Logger;

public final class AdActivityUtil {
    private AdActivityUtil() {}

    public static void bindActivity(Activity activity) {
        Logger.log("广告页面：" + activity.getClass().getSimpleName());
    }
}
