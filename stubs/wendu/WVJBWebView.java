// Stand-in for the WebViewJavascriptBridge WebView on Tencent X5 (wendu.WVJBWebView), which is not
// served: an X5 WebView that passes messages between the page and the app (WVJBBridgeCore, shared
// with the android.webkit one). The app registers handlers with F (registerHandler) and calls the
// page's handlers with w / v / callHandler. The page (or a test standing in for it) talks through
// the JavaScript interface "WVJBInterface" (notice(json), fetchQueue(); see WVJBBridgeCore).
package wendu;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

public class WVJBWebView extends WebView {

    /** A handler the page can call: gets the page's data and answers through the callback. */
    public interface k<T, R> {
        void a(T data, n<R> callback);
    }

    /** The answer to the page. */
    public interface n<T> {
        void onResult(T data);
    }

    /** The page's answer to a call of the app. */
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

    /** registerHandler: the page may call [handler] by [name]. */
    public void F(String name, k<?, ?> handler) {
        core.register(name, handler);
    }

    /** callHandler: calls the page's handler [name] with [data]. */
    public void w(String name, Object data) {
        core.call(name, data, null);
    }

    /** callHandler without data. */
    public void v(String name) {
        w(name, null);
    }

    /** callHandler: calls the page's handler [name]; [callback] gets the page's answer. */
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
