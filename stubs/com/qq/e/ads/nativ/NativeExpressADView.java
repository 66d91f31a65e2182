// Stand-in for the GDT (Tencent 优量汇) ad SDK (com.qq.e), which can't be had here.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.qq.e.comm.StandInAds;
import com.qq.e.comm.pi.AdData;

/**
 * A template ad: after render() a plain view naming the slot with a 关闭 control. Its first time
 * on screen is the exposure, a tap the click, 关闭 the close.
 */
public class NativeExpressADView extends FrameLayout {
    private final String posId;
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean rendered;

    NativeExpressADView(Context context, String posId, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.posId = posId;
        this.listener = listener;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                size.getHeight() > 0 ? size.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void render() {
        StandInAds.post(() -> {
            if (!rendered) {
                rendered = true;
                StandInAds.frame(this, posId, 0xFFFFE0B2);
                setOnClickListener(v -> listener.onADClicked(this));
                StandInAds.control(this, "关闭", Gravity.TOP | Gravity.END)
                        .setOnClickListener(v -> listener.onADClosed(this));
                StandInAds.onFirstAttach(this, () -> listener.onADExposure(this));
            }
            listener.onRenderSuccess(this);
        });
    }

    public void destroy() {
        StandInAds.detach(this);
    }

    public AdData getBoundData() {
        return new AdData() {
            @Override
            public String getTitle() {
                return "广告";
            }

            @Override
            public String getDesc() {
                return posId;
            }

            @Override
            public int getAdPatternType() {
                return 1;
            }

            @Override
            public <T> T getProperty(Class<T> type) {
                return null;
            }
        };
    }
}
