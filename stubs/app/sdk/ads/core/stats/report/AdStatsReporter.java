// Stand-in for the realization SDK's older ad stats (app.sdk.ads.core.stats.report.AdStatsReporter):
// an ad load is reported as the newer stats do; page switches become the SDK's page-switch record.
package app.sdk.ads.core.stats.report;

import com.android.sdk.realization.scene.report.ReportSceneManager;

public final class AdStatsReporter {
    private AdStatsReporter() {}

    public static void report(int statId, String slotName, int statType, String adId) {
        app.sdk.core.ads.talsanix.stats.AdStatsReporter.reportLoaded(statId, slotName, statType, adId);
    }

    public static void reportPage(int pageType, String link, int pageId) {
        ReportSceneManager.pageSwitch(pageType, link, pageId);
    }
}
