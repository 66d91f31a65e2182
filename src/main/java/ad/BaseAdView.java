package ad;

import ad.data.AdConfig;
import ad.repository.AdConfigManager;
import android.content.res.Resources;
import android.view.ViewGroup;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The base of the ad views: the slot and placement it serves, its state, and the callbacks it
 * reports through. Subclasses load in create() and show in loadAD().
 */
public class BaseAdView implements AdView {
    private static final Function0<Unit> NOTHING = () -> Unit.INSTANCE;

    public String posId = "";
    public String sspName = "";
    public int strategyId;
    /** The request this ad belongs to, and the strategy's place in the placement's order. */
    public String session = "";
    public int level = -1;
    protected ViewGroup container;

    public Integer errorCode;
    public String errorMsg;
    protected float width;
    protected float height;
    /** What the ad shows, as read from the SDK's ad. */
    protected Object material;

    /** 0 new, 1 loading, 2 loaded. */
    protected int adState;
    /** The ad came from the preload pool. */
    private boolean preload;
    private boolean timeout;
    protected boolean optimizeEnable = true;

    protected Function0<Unit> adLoadedCallBack = NOTHING;
    protected Function0<Unit> adNoAdCallBack = NOTHING;
    protected Function0<Unit> adShowCallBack = NOTHING;
    protected Function0<Unit> adClickCallBack = NOTHING;
    protected Function0<Unit> adCloseCallBack = NOTHING;
    protected Function0<Unit> rewardCallBack = NOTHING;
    protected Function0<Unit> videoCompleteCallBack = NOTHING;
    protected Function0<Unit> videoSkipCallBack = NOTHING;

    @Override
    public AdView create(String posId, String sspName, int strategyId) {
        this.posId = posId;
        this.sspName = sspName;
        this.strategyId = strategyId;
        this.adState = 1;
        return this;
    }

    @Override
    public void loadAD(ViewGroup container, boolean lazyLoad) {
        this.container = container;
    }

    @Override
    public boolean hasPreLoad(String posId, String sspName, int strategyId) {
        return false;
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        container = null;
    }

    /** The size the ad is asked for when the page gives none. */
    public Pair<Float, Float> getDefaultSize(Resources dm) {
        return new Pair<>(width, height);
    }

    /** The slot config the reporters bind to the container, with this view's optimize setting. */
    protected AdConfig getOptConfig(AdConfig config) {
        return config;
    }

    /** What every shown ad needs, also when create took it from the pool: the cache use is reported. */
    protected void mustRunFun() {
        AdConfigManager.INSTANCE.logUseCache(sspName, strategyId, session);
    }

    /** Asks the pool for one more ad of this slot, after this view took one or found none. */
    protected void fillOne() {
        AdConfig config = AdConfigManager.INSTANCE.getAdConfig(sspName, strategyId);
        if (config != null) AdViewFactory.INSTANCE.produce(config);
    }

    public void setSspName(String sspName) { this.sspName = sspName; }
    public void setStrategyId(int strategyId) { this.strategyId = strategyId; }
    public void setPosId(String posId) { this.posId = posId; }
    public void setContainer(ViewGroup container) { this.container = container; }
    public boolean isPreload() { return preload; }
    public void setPreload(boolean preload) { this.preload = preload; }
    public boolean isTimeout() { return timeout; }
    public void setTimeout(boolean timeout) { this.timeout = timeout; }
    public void setAdState(int adState) { this.adState = adState; }
    public boolean isOptimizeEnable() { return optimizeEnable; }
    public void setOptimizeEnable(boolean optimizeEnable) { this.optimizeEnable = optimizeEnable; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }

    /** The adtype of the placement's strategy this ad serves (0 when the config no longer names it). */
    public int getAdType() {
        AdConfig config = AdConfigManager.INSTANCE.getAdConfig(sspName, strategyId);
        return config != null && config.getAdtype() != null ? config.getAdtype() : 0;
    }

    @Override public void onAdLoaded(Function0<Unit> callback) { adLoadedCallBack = callback; }
    @Override public void onAdShow(Function0<Unit> callback) { adShowCallBack = callback; }
    @Override public void onAdClick(Function0<Unit> callback) { adClickCallBack = callback; }
    @Override public void onAdClose(Function0<Unit> callback) { adCloseCallBack = callback; }
    @Override public void onNoAD(Function0<Unit> callback) { adNoAdCallBack = callback; }
    @Override public void onReward(Function0<Unit> callback) { rewardCallBack = callback; }
    @Override public void onAdVideoSkip(Function0<Unit> callback) { videoSkipCallBack = callback; }
}
