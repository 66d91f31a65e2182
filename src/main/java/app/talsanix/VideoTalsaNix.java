/*
 * Shows video ads in a container and reports each outcome with a fixed stats type. showVideoAd
 * delegates to showVideoAdInSlot with no position. That method resolves the position, applies
 * optional rate sampling and the strategy check, then requests the ad and registers a
 * VideoAdLoadObserver carrying the viewType. The three display methods share the same pool lookup
 * and the same show, empty and error reporting. They differ only in when the activity is finished:
 * showAdWithClose on completion or timeout, showAdAndClose on completion or close, and renderAd
 * never, since it takes no activity.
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

/**
 * 视频广告展示和渲染
 */
public class VideoTalsaNix {

    /**
     * 展示并监听视频广告
     */
    public static void showAdWithClose(Activity activity, int statId, String slotName, AdLoadResult adLoadResult, ViewGroup container, String fallbackKey) {
        try {
            // A null view from the pool is counted as empty and finishes the activity. Close
            // events do not finish it here; only onComplete and onTimeout do.
            AdView adView = AdViewPool.instance.showFromAdWorkInfo(adLoadResult, container);
            if (adView != null) {
                int adType = ((BaseAdView) adView).getAdType();
                AdStatsReporter.reportShow(statId, slotName, 2, adType, fallbackKey);
                new AdViewHandler(adView, statId, slotName, 2, adType, fallbackKey) {
                    @Override
                    public void onComplete() {
                        if (null != activity) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onTimeout() {
                        if (null != activity) {
                            activity.finish();
                        }
                    }
                };
            } else {
                AdStatsReporter.reportEmpty(statId, slotName, 2, fallbackKey);
                if (null != activity) {
                    activity.finish();
                }
            }
        } catch (Throwable e) {
            // Errors thrown by the pool, the cast or the handler setup end up here and close the
            // activity, just as an empty result does.
            AdStatsReporter.reportError(statId, slotName, 2, e.getMessage());
            if (null != activity) {
                activity.finish();
            }
            Logger.error(e);
        }
    }

    /**
     * Renders into the container with no activity to finish. The handler subclass overrides
     * nothing, so the default AdViewHandler callbacks apply and outcomes are only reported.
     */
    public static void renderAd(int statId, String slotName, AdLoadResult adLoadResult, ViewGroup container, String fallbackKey) {
        try {
            AdView adView = AdViewPool.instance.showFromAdWorkInfo(adLoadResult, container);
            if (adView != null) {
                int adType = ((BaseAdView) adView).getAdType();
                AdStatsReporter.reportShow(statId, slotName, 2, adType, fallbackKey);
                new AdViewHandler(adView, statId, slotName, 2, adType, fallbackKey) {
                };
            } else {
                AdStatsReporter.reportEmpty(statId, slotName, 2, fallbackKey);
            }
        } catch (Throwable e) {
            AdStatsReporter.reportError(statId, slotName, 2, e.getMessage());
            Logger.error(e);
        }
    }

    /**
     * 展示并监听视频广告
     */
    public static void showAdAndClose(Activity activity, int statId, String slotName, AdLoadResult adLoadResult, ViewGroup container, String fallbackKey) {
        try {
            AdView adView = AdViewPool.instance.showFromAdWorkInfo(adLoadResult, container);
            if (adView != null) {
                int adType = ((BaseAdView) adView).getAdType();
                AdStatsReporter.reportShow(statId, slotName, 2, adType, fallbackKey);
                // Unlike showAdWithClose, this handler finishes on close instead of on timeout.
                // The finish is not guarded by isFinishing the way the splash close handler is.
                new AdViewHandler(adView, statId, slotName, 2, adType, fallbackKey) {
                    @Override
                    public void onComplete() {
                        if (null != activity) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onClose() {
                        if (null != activity) {
                            activity.finish();
                        }
                    }
                };
            } else {
                AdStatsReporter.reportEmpty(statId, slotName, 2, fallbackKey);
                Logger.log("adView为空");
                if (null != activity) {
                    activity.finish();
                }
            }
        } catch (Throwable e) {
            AdStatsReporter.reportError(statId, slotName, 2, e.getMessage());
            if (null != activity) {
                activity.finish();
            }
            Logger.error(e);
        }
    }

    /**
     * 展示视频广告
     */
    public static void showVideoAd(Activity activity, int statId, String slotName, ViewGroup container, boolean checkProbability, String fallbackKey, int viewType) {
        // Passing null as positionId makes showVideoAdInSlot resolve the position from statId and
        // fallbackKey.
        showVideoAdInSlot(activity, statId, slotName, container, checkProbability, fallbackKey, viewType, null);
    }

    public static void showVideoAdInSlot(Activity activity, int statId, String slotName, ViewGroup container, boolean checkProbability, String fallbackKey, int viewType, String positionId) {
        Logger.log("展示Video广告");
        try {
            if (TextUtils.isEmpty(positionId)) {
                positionId = SlotResolver.resolveVideoPosition(statId, fallbackKey);
            }
            String adPositionId = AdDisplayer.resolvePosition(positionId);
            Logger.log("视频广告位：" + positionId + " 换 " + adPositionId);

            if (TextUtils.isEmpty(adPositionId) && activity != null) {
                activity.finish();
                return;
            }

            // 按配置的 rate 概率决定是否展示
            if (checkProbability) {
                String rateVal = AdConfigManager.instance.getExtendValue(adPositionId, "rate");
                Logger.log("rateVal:" + rateVal);
                // -1 marks that no rate is configured. A missing or empty value closes the
                // activity without any report, unlike the not-enabled case below, which reports
                // first. A non-numeric rate makes Integer.valueOf throw, and the catch reports it
                // as an error.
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

            // This runs after sampling, so only requests that pass sampling reach the strategy
            // check and can be reported as not enabled.
            boolean enabled = AdConfigManager.instance.hasAvailableStrategy(adPositionId);
            if (!enabled) {
                AdStatsReporter.reportNotEnabled(statId, slotName, 2);
                if (null != activity) {
                    activity.finish();
                }
                return;
            }

            LiveData<AdLoadResult> liveData = AdViewFactory.instance.requestAd(adPositionId);
            // viewType is used nowhere else in this method; it only travels to the observer. The
            // observer is registered forever, outside any lifecycle owner.
            liveData.observeForever(new VideoAdLoadObserver(statId, slotName, activity, viewType, container));
        } catch (Throwable e) {
            AdStatsReporter.reportError(statId, slotName, 2, e.getMessage());
            if (null != activity) {
                activity.finish();
            }
            Logger.error(e);
        }
    }
}
