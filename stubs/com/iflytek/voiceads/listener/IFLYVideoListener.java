// Stand-in for the iFlytek ad SDK (com.iflytek.voiceads), which can't be had here.
package com.iflytek.voiceads.listener;

import com.iflytek.voiceads.config.AdError;
import com.iflytek.voiceads.conn.VideoDataRef;

/** What happens to a video ad: loaded or not, cached, played, clicked. */
public interface IFLYVideoListener {
    void onAdFailed(AdError error);

    void onAdLoaded(VideoDataRef dataRef);

    void onVideoCached();

    void onVideoStart();

    void onVideoReplay();

    void onVideoComplete();

    void onAdClick();

    /** The user confirmed (onConfirm) or cancelled (onCancel) the SDK's download prompt. */
    void onConfirm();

    void onCancel();

    void onAdPlayError();
}
