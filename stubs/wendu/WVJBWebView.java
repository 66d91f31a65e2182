// Stand-in for the WebViewJavascriptBridge WebView on Tencent X5 (wendu.WVJBWebView), which is not
// served: an X5 WebView that passes messages between the page and the app (WVJBBridgeCore, shared
// with the android.webkit one). The app registers handlers with registerHandler and calls the
// page's handlers with callHandler. The page (or a test standing in for it) talks through
// the JavaScript interface "WVJBInterface" (notice(json), fetchQueue(); see WVJBBridgeCore).
package wendu;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

public class WVJBWebView extends WebView {

    /** A handler the page can call: gets the page's data and answers through the callback. */
    public interface WVJBHandler<T, R> {
        void handler(T data, WVJBResponseCallback<R> callback);
    }

    /** The answer to the page, and the page's answer to a call of the app. */
    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    public static final String INTERFACE_NAME = "WVJBInterface";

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
    public void registerHandler(String name, WVJBHandler<?, ?> handler) {
        core.register(name, handler);
    }

    /** Calls the page's handler [name] with [data]. */
    public void callHandler(String name, Object data) {
        core.call(name, data, null);
    }

    /** callHandler without data. */
    public void callHandler(String name) {
        callHandler(name, null);
    }

    /** Calls the page's handler [name]; [callback] gets the page's answer. */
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
