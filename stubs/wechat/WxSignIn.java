// Stand-in for WeChat's sign-in (the WeChat app's authorization, reached through its open SDK):
// there is no WeChat app here, so the user's consent is taken as given and a one-time
// authorization code is handed back on the main thread, as the WeChat app's answer would be. The
// code is what the app then exchanges at WeChat's own address; that exchange is not rebuilt.
package wechat;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

public final class WxSignIn {

    /** Receives the authorization code of one sign-in. */
    public interface Callback {
        void onCode(String code);
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private WxSignIn() {
    }

    /** Asks the user (here: always yes) to let the app sign in with WeChat. */
    public static void authorize(final Callback callback) {
        final StringBuilder code = new StringBuilder();
        for (int i = 0; i < 32; i++) code.append(Integer.toHexString(RANDOM.nextInt(16)));
        new Handler(Looper.getMainLooper()).post(() -> callback.onCode(code.toString()));
    }
}
