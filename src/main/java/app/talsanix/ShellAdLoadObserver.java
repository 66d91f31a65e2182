/*
 * Handles an ad load result like the plain load observer but chooses where to show it. If the
 * original activity is still alive, the ad goes into its container via AdDisplayer.showShellAd.
 * Otherwise JDSecondShellActivity is launched with the result, ad type, ad id and the startTime
 * captured at construction. Null or unsuccessful results are ignored, and any throwable is
 * reported as an error and logged.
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
 * Shell 包装广告加载观察
 */
public final class ShellAdLoadObserver implements Observer<AdLoadResult> {

    public final int statId;
    public final String slotName;
    public final int adType;
    public final Activity activity;
    public final ViewGroup container;
    /**
     * Used only on the fallback path, where it is forwarded to the launched activity.
     */
    public final long startTime;

    public ShellAdLoadObserver(int statId, String slotName, int adType, Activity activity, ViewGroup container, long startTime) {
        this.statId = statId;
        this.slotName = slotName;
        this.adType = adType;
        this.activity = activity;
        this.container = container;
        this.startTime = startTime;
    }

    @Override
    public void onChanged(AdLoadResult result) {
        if (result == null) {
            return;
        }
        try {
            if (!result.isSuccess()) {
                return;
            }
            Logger.log("开始加载广告");
            String fallbackKey = result.getAdId();
            AdStatsReporter.reportLoaded(statId, slotName, adType, fallbackKey);
            // The loaded stat is reported before this check, so it is recorded whether the ad is
            // shown in this activity or in the launched one.
            if (ActivityStateChecker.isActivityAlive(activity)) {
                AdDisplayer.showShellAd(activity, statId, slotName, adType, result, container, fallbackKey);
            } else {
                JDSecondShellActivity.launchWithAdAndStartTime(statId, result, adType, fallbackKey, startTime);
            }
        } catch (Throwable throwable) {
            String message = throwable.getMessage();
            AdStatsReporter.reportError(statId, slotName, adType, message);
            Logger.error(throwable);
        }
    }
}
