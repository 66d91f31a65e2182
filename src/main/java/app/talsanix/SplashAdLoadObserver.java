/*
 * Observes the load of the ad requested by SplashTalsaNix.loadAndShowAd. A successful result goes
 * to SplashTalsaNix.showSplashAd when the activity is alive, or to
 * JDSecondShellActivity.launchWithAd when it is not. The stats type is fixed rather than taken
 * from a field. Unlike the other load observers, a thrown error also finishes the activity, so the
 * host screen does not stay open after a failure.
 */
package app.talsanix;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.android.sdk.realization.activity.JDSecondShellActivity;

import app.sdk.core.ads.talsanix.stats.AdStatsReporter;
import app.sdk.core.ads.util.ActivityStateChecker;
import app.sdk.core.ads.util.Logger;
import ad.repository.AdLoadResult;

/**
 * 插屏广告加载观察
 */
public final class SplashAdLoadObserver implements Observer<AdLoadResult> {

    public final int statId;
    public final String slotName;
    public final Activity activity;
    public final ViewGroup container;

    public SplashAdLoadObserver(int statId, String slotName, Activity activity, ViewGroup container) {
        this.statId = statId;
        this.slotName = slotName;
        this.activity = activity;
        this.container = container;
    }

    @Override
    public void onChanged(AdLoadResult result) {
        try {
            // Null and unsuccessful results fall through silently, and the activity is not
            // finished in that case.
            if (null != result && result.isSuccess()) {
                String fallbackKey = result.getAdId();
                // The fixed 4 must match the stat type used in SplashTalsaNix.
                AdStatsReporter.reportLoaded(statId, slotName, 4, fallbackKey);
                if (ActivityStateChecker.isActivityAlive(activity)) {
                    SplashTalsaNix.showSplashAd(activity, statId, slotName, result, container, fallbackKey);
                } else {
                    JDSecondShellActivity.launchWithAd(statId, result, 4, fallbackKey);
                }
            }
        } catch (Throwable e) {
            String message = e.getMessage();
            AdStatsReporter.reportError(statId, slotName, 4, message);
            Logger.error(e);
            if (null != activity) {
                activity.finish();
            }
        }
    }
}
