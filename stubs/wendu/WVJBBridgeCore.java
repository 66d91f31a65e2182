// Stand-in part shared by the two WebViewJavascriptBridge WebViews (wendu.WVJBWebView on Tencent
// X5 and wendu.webviewjavascriptbridge.WVJBWebView on android.webkit), which are not served: the
// messages between the page and the app. The page (or a test standing in for it) talks through the
// JavaScript interface "WVJBInterface" of either WebView:
//   notice(json)   a call of an app handler {"handlerName": ..., "data": ..., "callbackId": ...},
//                  answered with {"responseId": callbackId, "responseData": ...}; or the page's
//                  answer {"responseId": ..., "responseData": ...} to a call of the app.
//                  A name no handler is registered under is logged and not answered, as the
//                  bridge does.
//   fetchQueue()   hands over the queued messages for the page as a JSON array: answers, and the
//                  app's calls {"handlerName": ..., "data": ...[, "callbackId": ...]}.
// Whenever a message is queued, the page is told with WVJBBridge._fetchQueue() so it fetches them.
// Handlers run on the main thread; calls of the page may come from any thread.
package wendu;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WVJBBridgeCore {

    /** Runs the page's script that fetches the queue. */
    public interface Page {
        void evaluate(String script);
    }

    /** An answer of the page to a call of the app. */
    public interface Answer {
        void onResult(Object data);
    }

    private final Map<String, WVJBWebView.WVJBHandler<Object, Object>> handlers = new HashMap<>();
    private final Map<String, Answer> answers = new HashMap<>();
    private final List<JSONObject> queue = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Page page;
    private int nextCallbackId = 1;

    public WVJBBridgeCore(Page page) {
        this.page = page;
    }

    @SuppressWarnings("unchecked")
    public void register(String name, WVJBWebView.WVJBHandler<?, ?> handler) {
        synchronized (handlers) {
            handlers.put(name, (WVJBWebView.WVJBHandler<Object, Object>) handler);
        }
    }

    /** Calls the page's handler [name]; [answer] (may be null) gets the page's answer. */
    public void call(String name, Object data, Answer answer) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", name);
            message.put("data", data == null ? JSONObject.NULL : data);
            if (answer != null) {
                String id;
                synchronized (answers) {
                    id = "java_cb_" + nextCallbackId++;
                    answers.put(id, answer);
                }
                message.put("callbackId", id);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        send(message);
    }

    private void send(JSONObject message) {
        synchronized (queue) {
            queue.add(message);
        }
        runOnMain(() -> page.evaluate("window.WVJBBridge && WVJBBridge._fetchQueue()"));
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** The page's notice(json). */
    public void notice(String json) {
        runOnMain(() -> dispatch(json));
    }

    /** The page's fetchQueue(). */
    public String fetchQueue() {
        JSONArray messages = new JSONArray();
        synchronized (queue) {
            for (JSONObject message : queue) messages.put(message);
            queue.clear();
        }
        return messages.toString();
    }

    private void dispatch(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        if (message.has("responseId")) {
            Answer answer;
            synchronized (answers) {
                answer = answers.remove(message.optString("responseId"));
            }
            if (answer != null) answer.onResult(message.isNull("responseData") ? null : message.opt("responseData"));
            return;
        }
        String name = message.optString("handlerName");
        // a null the page sends arrives as JSONObject.NULL, as the bridge hands it over
        Object data = message.has("data") ? message.opt("data") : null;
        final String callbackId = message.isNull("callbackId") ? null : message.optString("callbackId");
        WVJBWebView.WVJBHandler<Object, Object> handler;
        synchronized (handlers) {
            handler = handlers.get(name);
        }
        if (handler == null) {
            Log.w("WVJBWebView", "WVJBNoHandlerException, No handler for message from JS: " + json);
            return;
        }
        handler.handler(data, result -> {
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
}
