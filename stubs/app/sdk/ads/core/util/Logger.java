// Stand-in for the realization SDK's older ad log (app.sdk.ads.core.util.Logger); writes where the
// newer one (app.sdk.core.ads.util.Logger) does.
package app.sdk.ads.core.util;

public final class Logger {
    private Logger() {}

    public static void log(String message) {
        app.sdk.core.ads.util.Logger.log(message);
    }

    public static void error(Throwable error) {
        app.sdk.core.ads.util.Logger.error(error);
    }
}
