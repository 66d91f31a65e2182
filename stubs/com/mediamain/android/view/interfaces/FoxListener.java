// Stand-in for the TuiA ad SDK (com.mediamain.android), which can't be had here.
package com.mediamain.android.view.interfaces;

import com.mediamain.android.view.bean.MessageData;

/** What a TuiA ad view reports. */
public interface FoxListener {
    void onReceiveAd();

    void onFailedToReceiveAd(int code, String message);

    void onLoadFailed();

    void onCloseClick();

    void onAdClick();

    void onAdExposure();

    void onAdActivityClose(String data);

    void onAdMessage(MessageData data);
}
