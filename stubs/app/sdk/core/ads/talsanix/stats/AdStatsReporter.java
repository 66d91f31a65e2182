// Stand-in for the realization SDK's ad stats (app.sdk.core.ads.talsanix.stats.AdStatsReporter):
// each event becomes the SDK's scene record (ReportSceneManager), with the stat type in its
// price-tag slot.
package app.sdk.core.ads.talsanix.stats;

import com.android.sdk.realization.scene.report.ReportSceneManager;

public final class AdStatsReporter {
    private AdStatsReporter() {}

    public static void reportLoaded(int statId, String slotName, int statType, String adId) {
        ReportSceneManager.adWorkInfoSuccess(statId, slotName, statType, adId);
    }

    public static void reportShow(int statId, String slotName, int statType, int adType, String adId) {
        ReportSceneManager.adViewNotEmpty(statId, slotName, statType, adType, adId);
    }

    public static void reportEmpty(int statId, String slotName, int statType, String adId) {
        ReportSceneManager.adViewEmpty(statId, slotName, statType, adId);
    }

    public static void reportError(int statId, String slotName, int statType, String message) {
        ReportSceneManager.adException(statId, slotName, statType, message);
    }

    public static void reportNotEnabled(int statId, String slotName, int statType) {
        ReportSceneManager.adStrategyEmpty(statId, slotName, statType);
    }
}
