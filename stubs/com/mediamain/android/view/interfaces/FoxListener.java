// Stand-in for the Tuia ad SDK (com.mediamain.android.view), which can't be had here.
package com.mediamain.android.view.interfaces;

import com.mediamain.android.view.bean.MessageData;

/** The callbacks of a Tuia ad view (FoxWallView). All arrive on the main thread. */
public interface FoxListener {
    /** The ad of the requested slot is there and is being shown. */
    void onReceiveAd();

    /** No ad for the request (an empty slot id gets this). */
    void onFailedToReceiveAd(int code, String message);

    /** The ad's material could not be shown. */
    void onLoadFailed();

    void onAdClick();

    /** The ad was on screen. */
    void onAdExposure();

    /** The user closed the ad. */
    void onCloseClick();

    /** The SDK's ad page was closed. */
    void onAdActivityClose(String data);

    default void onAdMessage(MessageData data) {
    }
}
