// Stand-in for the GDT (Tencent 优量汇) ad SDK (com.qq.e), which can't be had here.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.StandInAds;
import java.util.Collections;
import java.util.List;

/**
 * A self-rendered native ad: an image ad titled 广告 whose description is the slot id. Once bound,
 * its container's first time on screen is the exposure and a tap on a click view the click.
 */
public class NativeUnifiedADData {
    private final String posId;
    private NativeADEventListener listener;
    private boolean exposed;

    NativeUnifiedADData(String posId) {
        this.posId = posId;
    }

    public int getAdPatternType() {
        return 1;
    }

    public String getIconUrl() {
        return null;
    }

    public String getTitle() {
        return "广告";
    }

    public String getDesc() {
        return posId;
    }

    public String getImgUrl() {
        return null;
    }

    public List<String> getImgList() {
        return Collections.emptyList();
    }

    public int getVideoDuration() {
        return 0;
    }

    public boolean isAppAd() {
        return false;
    }

    public int getAppStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
            List<View> clickViews) {
        bindAdToView(context, container, logoParams, clickViews, null);
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
            List<View> clickViews, List<View> creativeViews) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onADClicked();
                }
            });
        }
        StandInAds.onFirstAttach(container, () -> StandInAds.post(() -> {
            if (!exposed && listener != null) {
                exposed = true;
                listener.onADExposed();
            }
        }));
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    /** This ad has no video: the media view stays empty and the listener is not called. */
    public void bindMediaView(MediaView view, VideoOption option, NativeADMediaListener listener) {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
