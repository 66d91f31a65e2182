// Stand-in for the Baidu ad SDK (com.baidu.mobad.feeds), which can't be had here.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads Baidu native (feed) ads of one slot. loadFeedAd answers later on the main thread: an empty
 * slot id has no ad (onNativeFail, then onLoadFail with the SDK's no-ad code), any other gets one
 * ad made from the request (onNativeLoad).
 */
public class BaiduNativeManager {
    /** The SDK's no-ad code, as the string its callback gives. */
    public static final String NO_AD_CODE = "40001";

    private final Context context;
    private final String posId;

    public BaiduNativeManager(Context context, String posId) {
        this.context = context;
        this.posId = posId;
    }

    /** parameters: the SDK's request options (RequestParameters); the app passes none. */
    public void loadFeedAd(Object parameters, NativeLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
                listener.onLoadFail("no ad", NO_AD_CODE);
                return;
            }
            List<NativeResponse> ads = new ArrayList<>();
            ads.add(new NativeResponse(posId));
            listener.onNativeLoad(ads);
        });
    }

    public interface NativeLoadListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNativeFail(NativeErrorCode error);

        void onLoadFail(String message, String code);

        /** The ad's landing page was closed. */
        void onLpClosed();

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();
    }
}
