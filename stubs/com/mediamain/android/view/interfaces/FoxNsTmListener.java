// Stand-in for the Tuia ad SDK (com.mediamain.android.view), which can't be had here.
package com.mediamain.android.view.interfaces;

import com.mediamain.android.view.bean.MessageData;

/** The callbacks of a Tuia custom-render ad (FoxCustomerTm). All arrive on the main thread. */
public interface FoxNsTmListener {
    /** The ad arrived: its data (a FoxResponseBean.DataBean) as JSON. */
    void onReceiveAd(String data);

    /** No ad for the request (a slot id of 0 or less gets this). */
    void onFailedToReceiveAd(int code, String message);

    /** The ad's page was closed. */
    void onAdActivityClose(String data);

    default void onAdMessage(MessageData data) {
    }
}
