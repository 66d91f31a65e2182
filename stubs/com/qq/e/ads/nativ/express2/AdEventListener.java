// Stand-in for the GDT (Tencent 优量汇) ad SDK (com.qq.e), which can't be had here.
package com.qq.e.ads.nativ.express2;

public interface AdEventListener {
    void onClick();

    void onExposed();

    void onRenderSuccess();

    void onRenderFail();

    void onAdClosed();
}
