/*
 * Requests and shows a full-screen ad for a host activity whose lifetime follows the ad.
 * loadAndShowAd resolves the position, applies optional rate sampling and the strategy check, then
 * requests the ad and registers a SplashAdLoadObserver, which calls showSplashAd once the load
 * succeeds. showSplashAd places the ad in the container and finishes the activity when the ad
 * completes or closes. Early exits, empty results and thrown errors also finish a non-null
 * activity, so the host does not outlive a failed attempt.
 */
package app.talsanix;

import ad.AdView;
import ad.AdViewFactory;
import ad.AdViewPool;
import ad.BaseAdView;
import ad.repository.AdConfigManager;
import ad.repository.AdLoadResult;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;

import app.sdk.core.ads.talsanix.stats.AdStatsReporter;
import app.sdk.core.ads.util.Logger;
import app.sdk.core.ads.util.RandomUtil;
import app.sdk.core.ads.util.activity.AdActivityUtil;

/**
 * 插屏广告展示
 */
public class SplashTalsaNix {

    /**
     * 展示插屏广告
     */
    public static void showSplashAd(Activity activity, int statId, String slotName, AdLoadResult adLoadResult, ViewGroup container, String fallbackKey) {
        try {
            // A null view is reported as empty and ends the activity. A non-null one is cast to
            // BaseAdView, and if that cast fails the exception lands in the catch below.
            AdView adView = AdViewPool.instance.showFromAdWorkInfo(adLoadResult, container);
            if (adView != null) {
                int adType = ((BaseAdView) adView).getAdType();
                AdStatsReporter.reportShow(statId, slotName, 4, adType, fallbackKey);
                new AdViewHandler(adView, statId, slotName, 4, adType, fallbackKey) {
                    @Override
                    public void onComplete() {
                        if (null != activity) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onClose() {
                        // onClose checks isFinishing and isDestroyed, so a close that arrives
                        // while the activity is already going away does not call finish again.
                        // onComplete only checks for null.
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            Logger.log("关闭-关闭页面");
                            activity.finish();
                        }
                    }
                };
                AdActivityUtil.bindActivity(activity);
            } else {
                AdStatsReporter.reportEmpty(statId, slotName, 4, fallbackKey);
                Logger.log("为空");
                if (null != activity) {
                    activity.finish();
                }
            }
        } catch (Throwable e) {
            AdStatsReporter.reportError(statId, slotName, 4, e.getMessage());
            Logger.error(e);
            if (null != activity) {
                activity.finish();
            }
        }
    }

    public static void loadAndShowAd(Activity activity, int statId, String slotName, ViewGroup container, boolean enableRate, String fallbackKey, String positionId) {
        try {
            if (TextUtils.isEmpty(positionId)) {
                // A blank positionId is replaced by one derived from statId and fallbackKey.
                // Either way, AdDisplayer.resolvePosition maps it to the id used with the config
                // and the factory.
                positionId = SlotResolver.resolveSplashPosition(statId, fallbackKey);
            }
            String adPositionId = AdDisplayer.resolvePosition(positionId);
            Logger.log("插屏广告位：" + positionId + " 换 " + adPositionId);

            if (TextUtils.isEmpty(adPositionId) && activity != null) {
                activity.finish();
                return;
            }

            // 按配置的 rate 概率决定是否展示
            if (enableRate) {
                String rateVal = AdConfigManager.instance.getExtendValue(adPositionId, "rate");
                Logger.log("rateVal:" + rateVal);
                // rate starts at -1, so a missing or empty config value counts as a miss and
                // closes the activity with no report. A non-integer value makes Integer.valueOf
                // throw, and the catch reports that as an error. For example, rate "30" is passed
                // to RandomUtil.isHit(30).
                int rate = -1;
                if (rateVal != null && !rateVal.isEmpty()) {
                    rate = Integer.valueOf(rateVal);
                }
                if (rate < 0 || !RandomUtil.isHit(rate)) {
                    if (activity != null) {
                        activity.finish();
                    }
                    return;
                }
            }

            boolean enabled = AdConfigManager.instance.hasAvailableStrategy(adPositionId);
            if (!enabled) {
                AdStatsReporter.reportNotEnabled(statId, slotName, 4);
                if (null != activity) {
                    activity.finish();
                }
                return;
            }

            LiveData<AdLoadResult> liveData = AdViewFactory.instance.requestAd(adPositionId);
            // observeForever ties the observer to no lifecycle owner, so it receives the result
            // even if the activity is gone by then.
            liveData.observeForever(new SplashAdLoadObserver(statId, slotName, activity, container));
        } catch (Throwable e) {
            AdStatsReporter.reportError(statId, slotName, 4, e.getMessage());
            Logger.error(e);
            if (null != activity) {
                activity.finish();
            }
        }
    }
}
