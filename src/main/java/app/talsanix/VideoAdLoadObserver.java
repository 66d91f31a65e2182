/*
 * Handles each video ad load result. A null or failed result does nothing. On success it reports
 * the load, then picks a path: if the activity is no longer alive, the result goes to
 * JDSecondShellActivity.launchWithAd. Otherwise viewType 0 passes it to
 * VideoTalsaNix.showAdAndClose, and any other viewType passes it to renderAd with the container.
 * Any Throwable on the way is reported and logged, and the activity is finished.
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
 * 视频广告加载观察: viewType 0 shows the video and closes the page with it, another only renders it
 */
public final class VideoAdLoadObserver implements Observer<AdLoadResult> {

    public final int statId;
    public final String slotName;
    public final Activity activity;
    public final int viewType;
    public final ViewGroup container;

    public VideoAdLoadObserver(int statId, String slotName, Activity activity, int viewType, ViewGroup container) {
        this.statId = statId;
        this.slotName = slotName;
        this.activity = activity;
        this.viewType = viewType;
        this.container = container;
    }

    @Override
    public void onChanged(AdLoadResult result) {
        try {
            if (null != result && result.isSuccess()) {
                String fallbackKey = result.getAdId();
                // 2 is the stat type these calls use for video, the same value that makes
                // AdDisplayer take the video path.
                AdStatsReporter.reportLoaded(statId, slotName, 2, fallbackKey);
                // A dead activity can't host the ad, so the result and its ad id go to a separate
                // page. The container and viewType are not used on that path.
                if (!ActivityStateChecker.isActivityAlive(activity)) {
                    JDSecondShellActivity.launchWithAd(statId, result, 2, fallbackKey);
                } else if (viewType == 0) {
                    VideoTalsaNix.showAdAndClose(activity, statId, slotName, result, container, fallbackKey);
                } else {
                    VideoTalsaNix.renderAd(statId, slotName, result, container, fallbackKey);
                }
            }
        } catch (Throwable e) {
            // getMessage() may be null, and that null is passed on to the report as it is.
            AdStatsReporter.reportError(statId, slotName, 2, e.getMessage());
            Logger.error(e);
            if (null != activity) {
                activity.finish();
            }
        }
    }
}
