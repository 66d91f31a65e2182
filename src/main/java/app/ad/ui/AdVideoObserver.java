/*
 * Observes ad load results for the popup video activity. On a successful result it reports the
 * load, then shows the ad in the given layout while the activity is active, or passes the result
 * to JDSecondShellActivity.launch otherwise. A null or failed result is ignored.
 */
package app.ad.ui;

import ad.repository.AdLoadResult;

import android.widget.FrameLayout;

import androidx.lifecycle.Observer;

import com.android.sdk.realization.activity.JDPopupVideoActivity;
import com.android.sdk.realization.activity.JDSecondShellActivity;

import app.sdk.ads.core.stats.report.AdStatsReporter;
import app.sdk.ads.core.util.Logger;
import app.sdk.ads.core.util.ActivityStateChecker;

public class AdVideoObserver implements Observer<AdLoadResult> {
    public final JDPopupVideoActivity activity;
    public final FrameLayout layout;

    public AdVideoObserver(JDPopupVideoActivity jDPopupVideoActivity, FrameLayout frameLayout) {
        this.activity = jDPopupVideoActivity;
        this.layout = frameLayout;
    }

    @Override
    public void onChanged(AdLoadResult adLoadResult) {
        // A null or failed result does nothing, not even a report.
        if (adLoadResult != null && adLoadResult.isSuccess()) {
            Logger.log("广告加载完成");
            String adId = adLoadResult.getAdId();
            // The report comes before the active check, so the load is counted on both display
            // paths.
            AdStatsReporter.report(1, "style1", 2, adId);
            if (ActivityStateChecker.isActive(this.activity)) {
                JDPopupVideoActivity.showAd(this.activity, adLoadResult, this.layout, adId);
            } else {
                // Used when the activity is not active, so the loaded result is still handed on
                // instead of being dropped.
                JDSecondShellActivity.launch(1, adLoadResult, 2, adId);
            }
        }
    }
}
