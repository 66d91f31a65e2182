/*
 * Adapts an HttpResponse callback to a main-thread string callback for subclasses, which implement
 * onResult. invoke may run on any thread and posts the body as a message with what equal to 1. The
 * main-looper Handler passes that message back to this object's handleMessage.
 */
package app.net.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.zm.common.repository.http.okhttp.HttpResponse;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * Passes the response body to {@link #onResult(String)} on the main thread.
 */
public abstract class BaseResponseHandler implements Function1<HttpResponse, Unit>, Handler.Callback {
    /**
     * Bound to the main looper at construction whatever the constructing thread, with this object
     * as the callback.
     */
    public Handler handler = new Handler(Looper.getMainLooper(), this);

    @Override
    public Unit invoke(HttpResponse httpResponse) {
        Message message = new Message();
        message.what = 1;
        // A null body reaches onResult as the text "null" through String.valueOf.
        message.obj = httpResponse.getBody();
        handler.sendMessage(message);
        return null;
    }

    public abstract void onResult(String str);

    @Override
    public boolean handleMessage(@NonNull Message message) {
        // Messages with any other what value are ignored.
        if (message.what == 1) {
            onResult(String.valueOf(message.obj));
        }
        // Returning false lets the Handler run its own handleMessage afterwards.
        return false;
    }
}
