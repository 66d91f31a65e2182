// Stand-in for the WebViewJavascriptBridge WebView on Tencent X5 (wendu.WVJBWebView), which is not
// served: an X5 WebView that passes messages between the page and the app. The app registers
// handlers with F (registerHandler) and calls the page's handlers with w / v (callHandler). The page
// (or a test standing in for it) talks through the JavaScript interface "WVJBInterface":
//   notice(json)   calls an app handler: {"handlerName": ..., "data": ..., "callbackId": ...};
//                  the handler's answer is queued for the page as {"responseId": callbackId,
//                  "responseData": ...}
//   fetchQueue()   hands over the queued messages for the page as a JSON array: answers, and the
//                  app's calls {"handlerName": ..., "data": ...}
// Whenever a message is queued, the page is told with WVJBBridge._fetchQueue() so it fetches them.
// Handlers run on the main thread; w and v may be called from any thread.
package wendu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WVJBWebView extends WebView {

    /** A handler the page can call: gets the page's data and answers through the callback. */
    public interface k<T, R> {
        void a(T data, n<R> callback);
    }

    /** The answer to the page. */
    public interface n<T> {
        void onResult(T data);
    }

    public static final String INTERFACE_NAME = "WVJBInterface";

    private final Map<String, k<Object, Object>> handlers = new HashMap<>();
    private final List<JSONObject> queue = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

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
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), INTERFACE_NAME);
    }

    /** registerHandler: the page may call [handler] by [name]. */
    @SuppressWarnings("unchecked")
    public void F(String name, k<?, ?> handler) {
        synchronized (handlers) {
            handlers.put(name, (k<Object, Object>) handler);
        }
    }

    /** callHandler: calls the page's handler [name] with [data]. */
    public void w(String name, Object data) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", name);
            message.put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        send(message);
    }

    /** callHandler without data. */
    public void v(String name) {
        w(name, null);
    }

    private void send(JSONObject message) {
        synchronized (queue) {
            queue.add(message);
        }
        runOnMain(() -> evaluateJavascript("window.WVJBBridge && WVJBBridge._fetchQueue()", null));
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private void dispatch(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        String name = message.optString("handlerName");
        Object data = message.isNull("data") ? null : message.opt("data");
        final String callbackId = message.isNull("callbackId") ? null : message.optString("callbackId");
        k<Object, Object> handler;
        synchronized (handlers) {
            handler = handlers.get(name);
        }
        if (handler == null) return;
        handler.a(data, result -> {
            if (callbackId == null) return;
            JSONObject answer = new JSONObject();
            try {
                answer.put("responseId", callbackId);
                answer.put("responseData", result == null ? JSONObject.NULL : result);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            send(answer);
        });
    }

    /** The page's side of the bridge. */
    public final class Bridge {
        @JavascriptInterface
        public void notice(String json) {
            runOnMain(() -> dispatch(json));
        }

        @JavascriptInterface
        public String fetchQueue() {
            JSONArray messages = new JSONArray();
            synchronized (queue) {
                for (JSONObject message : queue) messages.put(message);
                queue.clear();
            }
            return messages.toString();
        }
    }
}
