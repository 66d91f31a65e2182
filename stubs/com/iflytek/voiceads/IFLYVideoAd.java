// Stand-in for the iFlytek ad SDK (com.iflytek.voiceads), which can't be had here.
package com.iflytek.voiceads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.iflytek.voiceads.config.AdError;
import com.iflytek.voiceads.conn.VideoDataRef;
import com.iflytek.voiceads.listener.IFLYVideoListener;
import java.util.HashMap;
import java.util.Map;

/**
 * A video ad of a slot. loadAd answers later on the main thread (an empty slot id gets the no-ad
 * error), cacheVideo reports the video cached; the video view is a plain view showing the slot id
 * and 广告. showAd plays it: the start is reported at once and the end after its length (the time
 * left, when paused and resumed); a tap reports a click. release stops it.
 */
public class IFLYVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final IFLYVideoListener listener;
    private final Map<String, Object> parameters = new HashMap<>();
    private final FrameLayout videoView;
    private final Runnable complete;
    private long endsAt;
    private long left = -1;

    public IFLYVideoAd(Context context, String posId, int orientation, IFLYVideoListener listener) {
        this.posId = posId;
        this.listener = listener;
        videoView = new FrameLayout(context);
        videoView.setBackgroundColor(Color.LTGRAY);
        TextView text = new TextView(context);
        text.setText("广告\n" + posId);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        videoView.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        videoView.setOnClickListener(v -> listener.onAdClick());
        complete = () -> {
            left = 0;
            listener.onVideoComplete();
        };
    }

    public void setParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public void loadAd() {
        handler.post(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onAdFailed(new AdError(AdError.NO_AD, "没有广告"));
            } else {
                listener.onAdLoaded(new VideoDataRef(posId));
            }
        });
    }

    public void cacheVideo() {
        handler.post(listener::onVideoCached);
    }

    public ViewGroup getVideoView() {
        return videoView;
    }

    public void showAd(int type) {
        left = VideoDataRef.DURATION * 1000L;
        listener.onVideoStart();
        onResume();
    }

    public void onPause() {
        if (left <= 0) return;
        handler.removeCallbacks(complete);
        left = Math.max(1, endsAt - android.os.SystemClock.uptimeMillis());
    }

    public void onResume() {
        if (left <= 0) return;
        handler.removeCallbacks(complete);
        endsAt = android.os.SystemClock.uptimeMillis() + left;
        handler.postDelayed(complete, left);
    }

    public void release() {
        handler.removeCallbacks(complete);
        left = 0;
    }
}
