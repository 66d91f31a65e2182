/*
 * Reacts to an ad load result delivered through LiveData. A successful result is reported as
 * loaded and passed to AdDisplayer.showAdByLoad with the stored activity and container, while null
 * or unsuccessful results are ignored. The result's ad id is the fallback key for both the stats
 * call and the display call. Any throwable during reporting or display is reported as an error
 * with its message and logged, so it does not reach the LiveData dispatcher.
 */
package app.talsanix;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import app.sdk.core.ads.talsanix.stats.AdStatsReporter;
import app.sdk.core.ads.util.Logger;
import ad.repository.AdLoadResult;

/**
 * 广告加载观察
 */
public final class AdLoadObserver implements Observer<AdLoadResult> {

    public final int statId;
    public final String slotName;
    public final int adType;
    public final Activity activity;
    public final ViewGroup container;

    public AdLoadObserver(int statId, String slotName, int adType, Activity activity, ViewGroup container) {
        this.statId = statId;
        this.slotName = slotName;
        this.adType = adType;
        this.activity = activity;
        this.container = container;
    }

    @Override
    public void onChanged(AdLoadResult result) {
        if (result == null) {
            return;
        }
        try {
            // An unsuccessful load returns without any report, so only successes and thrown errors
            // reach the stats reporter.
            if (!result.isSuccess()) {
                return;
            }
            Logger.log("开始加载广告");
            String fallbackKey = result.getAdId();
            AdStatsReporter.reportLoaded(statId, slotName, adType, fallbackKey);
            AdDisplayer.showAdByLoad(activity, statId, slotName, adType, result, container, fallbackKey);
        } catch (Throwable throwable) {
            String message = throwable.getMessage();
            AdStatsReporter.reportError(statId, slotName, adType, message);
            Logger.error(throwable);
        }
    }
}
