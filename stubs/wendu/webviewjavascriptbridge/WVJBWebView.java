// Stand-in for the WebViewJavascriptBridge WebView (wendu.webviewjavascriptbridge.WVJBWebView, wendux
// on JitPack), which is not served: an android.webkit WebView that passes messages between the page
// and the app, through the same WVJBBridgeCore as the X5 one (wendu.WVJBWebView), so the app's
// handlers (wendu.WVJBWebView.WVJBHandler) serve both. The page (or a test standing in for it) talks
// through the JavaScript interface "WVJBInterface" (notice(json), fetchQueue(); see WVJBBridgeCore).
package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import wendu.WVJBBridgeCore;

public class WVJBWebView extends WebView {

    /** The page's answer to a call of the app. */
    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    public static final String INTERFACE_NAME = wendu.WVJBWebView.INTERFACE_NAME;

    private WVJBBridgeCore core;

    public WVJBWebView(Context context) {
        super(context);
        init();
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WVJBWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        core = new WVJBBridgeCore(script -> evaluateJavascript(script, null));
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), INTERFACE_NAME);
    }

    /** The page may call [handler] by [name]. */
    public void registerHandler(String name, wendu.WVJBWebView.WVJBHandler<?, ?> handler) {
        core.register(name, handler);
    }

    /** Calls the page's handler [name]; [callback] (may be null) gets the page's answer. */
    @SuppressWarnings("unchecked")
    public <T> void callHandler(String name, Object data, WVJBResponseCallback<T> callback) {
        core.call(name, data, callback == null ? null : result -> callback.onResult((T) result));
    }

    /** The page's side of the bridge. */
    public final class Bridge {
        @JavascriptInterface
        public void notice(String json) {
            core.notice(json);
        }

        @JavascriptInterface
        public String fetchQueue() {
            return core.fetchQueue();
        }
    }
}
