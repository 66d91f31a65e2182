package app.talsanix;

import ad.repository.AdConfigManager;
import ad.repository.AdLoadResult;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Shows an ad loaded for an SDK page by its stat type (2 video, else interstitial), and maps an
 * SDK position to the app's placement.
 */
public final class AdDisplayer {
    private AdDisplayer() {
    }

    /** The video stays until it ends. */
    public static void showAdByLoad(Activity activity, int statId, String slotName, int statType, AdLoadResult result, ViewGroup container, String fallbackKey) {
        if (statType == 2) {
            VideoTalsaNix.showAdWithClose(activity, statId, slotName, result, container, fallbackKey);
        } else {
            SplashTalsaNix.showSplashAd(activity, statId, slotName, result, container, fallbackKey);
        }
    }

    /** The shell page closes with the ad. */
    public static void showShellAd(Activity activity, int statId, String slotName, int statType, AdLoadResult result, ViewGroup container, String fallbackKey) {
        if (statType == 2) {
            VideoTalsaNix.showAdAndClose(activity, statId, slotName, result, container, fallbackKey);
        } else {
            SplashTalsaNix.showSplashAd(activity, statId, slotName, result, container, fallbackKey);
        }
    }

    /** The app placement of an SDK position: the placement of that name, "" when the app has none. */
    public static String resolvePosition(String positionId) {
        return AdConfigManager.instance.getScripts(positionId) != null ? positionId : "";
    }
}
