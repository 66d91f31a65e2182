package ad;

import ad.preload.PreloadAdCachePool;
import ad.data.AdConfig;
import ad.repository.AdConfigManager;
import ad.repository.AdEventReporter;

/**
 * An ad view that may show an ad from the preload pool instead of loading one.
 */
public class AdViewProxy extends BaseAdView {

    /** Takes this slot's preloaded ad when the placement preloads; null when there is none. */
    public Object getFromPreLoad() {
        if (!AdConfigManager.INSTANCE.isPreload(sspName, strategyId)) return null;
        Object ad = PreloadAdCachePool.INSTANCE.take(posId);
        if (ad != null) {
            setPreload(true);
            adState = 2;
        }
        return ad;
    }

    /** Whether the pool holds an ad of [type] for the slot. */
    public boolean hasPreLoad(String posId, String sspName, int strategyId, Class<?> type) {
        return AdConfigManager.INSTANCE.isPreload(sspName, strategyId)
                && type.isInstance(PreloadAdCachePool.INSTANCE.peek(posId));
    }

    /** Reports that the ad shown came from the pool. */
    public void reportCache() {
        AdConfigManager.INSTANCE.logApplyCache(sspName, strategyId, session, level);
    }

    /** Binds this ad's slot config to its container, so what happens to it is reported as [type]. */
    protected void startOpt(int type) {
        AdConfig config = AdConfigManager.INSTANCE.getAdConfig(sspName, strategyId);
        if (config != null && container != null) AdEventReporter.INSTANCE.bind(getOptConfig(config), container, type);
    }

    /** Reports the container shown. */
    protected void startOptShow() {
        AdEventReporter.INSTANCE.onShow(container);
    }

    /** The user left for the ad's page: the container's stay is reported. */
    protected void stopOpt() {
        AdEventReporter.INSTANCE.stop(container);
    }
}
