// Stand-in for the GDT (Tencent 优量汇) ad SDK (com.qq.e), which can't be had here.
package com.qq.e.ads.nativ.express2;

import android.content.Context;
import com.qq.e.comm.StandInAds;
import com.qq.e.comm.util.AdError;
import java.util.ArrayList;
import java.util.List;

/** Loads template 2.0 ads: each a NativeExpressADData2 whose view is made on render(). */
public class NativeExpressAD2 {
    private final Context context;
    private final String posId;
    private final AdLoadListener listener;
    private int width;
    private int height;
    private VideoOption2 videoOption;

    public NativeExpressAD2(Context context, String posId, AdLoadListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    /** The size asked for, in dp. */
    public void setAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setVideoOption2(VideoOption2 option) {
        videoOption = option;
    }

    public void loadAd(int count) {
        StandInAds.post(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onNoAD(StandInAds.noAd());
                return;
            }
            List<NativeExpressADData2> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) {
                ads.add(new NativeExpressADData2(context, posId));
            }
            listener.onLoadSuccess(ads);
        });
    }

    public interface AdLoadListener {
        void onLoadSuccess(List<NativeExpressADData2> ads);

        void onNoAD(AdError error);
    }
}
