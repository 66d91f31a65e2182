// Stand-in for the Baidu ad SDK (com.baidu.mobad.feeds), which can't be had here.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import java.util.List;

/**
 * One Baidu native ad, made from the request: its title and description name the slot and the
 * word 广告, its picture is a small solid-colour image; it is no download ad. A view registered
 * for interaction reports onADExposed once it is on screen; handleClick reports onAdClick.
 */
public class NativeResponse {
    /** How long a loaded ad may be shown. */
    private static final long VALID_MS = 30 * 60 * 1000;
    /** A 1×1 green PNG. */
    private static final String PICTURE = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    public enum MaterialType {
        NORMAL, VIDEO, HTML
    }

    public interface AdInteractionListener {
        void onAdClick();

        void onADExposed();

        void onADStatusChanged();

        void onAdUnionClick();
    }

    private final String posId;
    private final long loadedAt = SystemClock.elapsedRealtime();
    private AdInteractionListener listener;
    private boolean exposed;

    NativeResponse(String posId) {
        this.posId = posId;
    }

    public String getTitle() { return "广告 " + posId; }
    public String getDesc() { return "广告 " + posId; }
    public String getImageUrl() { return PICTURE; }
    public String getAdLogoUrl() { return PICTURE; }
    public String getBaiduLogoUrl() { return PICTURE; }
    public int getMainPicWidth() { return 600; }
    public int getMainPicHeight() { return 300; }
    public List<String> getMultiPicUrls() { return null; }
    public String getAppPackage() { return null; }
    public String getAppVersion() { return null; }
    public String getPublisher() { return null; }
    public String getAppPrivacyLink() { return null; }
    public String getAppPermissionLink() { return null; }

    public boolean isAdAvailable(Context context) {
        return SystemClock.elapsedRealtime() - loadedAt < VALID_MS;
    }

    public void registerViewForInteraction(View view, AdInteractionListener listener) {
        this.listener = listener;
        view.post(() -> {
            if (!exposed && view.isAttachedToWindow()) {
                exposed = true;
                listener.onADExposed();
            }
        });
    }

    public void handleClick(View view) {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    /** The Baidu logo was tapped. */
    public void unionLogoClick() {
        if (listener != null) {
            listener.onAdUnionClick();
        }
    }
}
