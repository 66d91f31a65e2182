// Stand-in for the GDT (Tencent 优量汇) ad SDK (com.qq.e), which can't be had here.
package com.qq.e.ads.nativ.express2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import com.qq.e.comm.StandInAds;

/**
 * A template 2.0 ad: render() makes its view, a plain view naming the slot with a 关闭 control;
 * its first time on screen is the exposure, a tap the click, 关闭 the close.
 */
public class NativeExpressADData2 {
    private final Context context;
    private final String posId;
    private AdEventListener listener;
    private FrameLayout view;

    NativeExpressADData2(Context context, String posId) {
        this.context = context;
        this.posId = posId;
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return view;
    }

    public void render() {
        StandInAds.post(() -> {
            if (view == null) {
                FrameLayout frame = StandInAds.frame(context, posId, 0xFFFFF59D);
                frame.setOnClickListener(v -> {
                    if (listener != null) listener.onClick();
                });
                StandInAds.control(frame, "关闭", Gravity.TOP | Gravity.END).setOnClickListener(v -> {
                    if (listener != null) listener.onAdClosed();
                });
                StandInAds.onFirstAttach(frame, () -> {
                    if (listener != null) listener.onExposed();
                });
                view = frame;
            }
            if (listener != null) listener.onRenderSuccess();
        });
    }

    public void destroy() {
        StandInAds.detach(view);
    }
}
