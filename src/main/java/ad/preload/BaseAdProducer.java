package ad.preload;

import ad.AdViewFactory;
import ad.data.AdConfig;
import ad.repository.AdConfigManager;
import android.content.res.Resources;
import android.util.Log;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Loads ads of one slot ahead of time into the PreloadAdCachePool. Subclasses call the SDK in
 * preload() and report back through onAdLoaded / onAdLoadError, or the steps they are made of.
 */
public class BaseAdProducer {
    protected static final String tag = "AdProducer";
    private static final Function0<Unit> NOTHING = () -> Unit.INSTANCE;

    protected AdConfig adConfig = new AdConfig("", null);
    /** How many ads the slot asks to keep ready. */
    protected int preapply;
    /** 1 loading, 2 loaded, 0 failed. */
    protected int loadCount;
    /** A load is under way. */
    protected boolean isLoaded;
    protected Integer errorCode;
    protected String errorMsg;
    /** The size asked of the SDK, in dp. */
    protected float mWidth;
    protected float mHeight;
    protected Function0<Unit> onLoaded = NOTHING;

    /** Starts loading [config]'s slot; subclasses call the SDK after this. */
    public void preload(AdConfig config) {
        adConfig = config;
        loadCount = 1;
        isLoaded = true;
        Pair<Float, Float> size = getAdSize(AdViewFactory.INSTANCE.getApp().getResources());
        mWidth = config.getWidth() != null ? (float) config.getWidth() : size.getFirst();
        mHeight = config.getHeight() != null ? (float) config.getHeight() : size.getSecond();
    }

    /** The size asked for when the slot's config gives none. */
    public Pair<Float, Float> getAdSize(Resources dm) {
        return new Pair<>(0f, 0f);
    }

    /** The load failed: the slot is free for another try. */
    protected void onLoadFailed() {
        loadCount = 0;
        isLoaded = false;
        Log.d(tag, "preload failed " + adConfig.getPosid() + " " + errorCode + " " + errorMsg);
    }

    /** One ad is ready: it goes into the pool. */
    protected void onAdLoaded(Object ad) {
        PreloadAdCachePool.INSTANCE.put(adConfig, ad);
        loadCount = 2;
        isLoaded = false;
        AdConfigManager.INSTANCE.logPreApplySuccess(1, adConfig.getPreload(), adConfig.getPosid(), adConfig.getAdtype());
        onLoaded.invoke();
    }

    /** The SDK had no ad: recorded, reported and the slot freed. */
    protected void onAdLoadError(int code, String message) {
        errorCode = code;
        errorMsg = message;
        AdConfigManager.INSTANCE.logPreFail(code, message, adConfig.getPosid(), adConfig.getAdtype());
        onLoadFailed();
    }

    public AdConfig getAdConfig() { return adConfig; }
    public void setAdConfig(AdConfig adConfig) { this.adConfig = adConfig; }
    public void setPreapply(int preapply) { this.preapply = preapply; }
    public Integer getErrorCode() { return errorCode; }
    public void setErrorCode(Integer errorCode) { this.errorCode = errorCode; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public Function0<Unit> getOnLoaded() { return onLoaded; }
}
