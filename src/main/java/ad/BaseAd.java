package ad;

import ad.data.Script;
import ad.repository.AdConfigManager;

/**
 * The base of the ads of {@link Ad}: a {@link BaseAdView} whose create gives an Ad, and which
 * reads its strategy's script.
 */
public class BaseAd extends BaseAdView implements Ad {

    @Override
    public Ad create(String posId, String sspName, int strategyId) {
        super.create(posId, sspName, strategyId);
        return this;
    }

    /** The script of this ad's placement and strategy. */
    public Script getScript() {
        return AdConfigManager.INSTANCE.getScript2(sspName, strategyId);
    }

    public boolean getTimeout() { return isTimeout(); }
}
