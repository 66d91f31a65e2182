package app.talsanix;

/**
 * The SDK position of a scene's interstitial or video: the one the SDK names, else the app's
 * default placement of that kind.
 */
public final class SlotResolver {
    private SlotResolver() {
    }

    public static String resolveSplashPosition(int statId, String fallbackKey) {
        return fallbackKey != null && !fallbackKey.isEmpty() ? fallbackKey : "tc_wb_chaping1";
    }

    public static String resolveVideoPosition(int statId, String fallbackKey) {
        return fallbackKey != null && !fallbackKey.isEmpty() ? fallbackKey : "tc_wb_video1";
    }
}
