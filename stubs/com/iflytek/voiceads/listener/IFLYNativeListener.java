// Stand-in for the iFlytek ad SDK (com.iflytek.voiceads), which can't be had here.
package com.iflytek.voiceads.listener;

import com.iflytek.voiceads.config.AdError;
import com.iflytek.voiceads.conn.NativeDataRef;

/** A native ad's load: its data or why there is none; the download prompt's answer. */
public interface IFLYNativeListener {
    void onConfirm();

    void onCancel();

    void onAdFailed(AdError error);

    void onAdLoaded(NativeDataRef dataRef);
}
