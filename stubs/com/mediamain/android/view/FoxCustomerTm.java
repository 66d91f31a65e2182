// Stand-in for the Tuia ad SDK (com.mediamain.android.view), which can't be had here.
package com.mediamain.android.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.mediamain.android.view.interfaces.FoxNsTmListener;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tuia's custom-render ad: the app draws the ad from the data it gets. loadAd answers later on the
 * main thread: a slot id of 0 or less has no ad (onFailedToReceiveAd); any other gets the data of
 * an ad made from the request (title naming the slot and the word 广告, a landing page).
 * adExposed/adClicked record the show and the click; openFoxActivity opens the landing page.
 */
public class FoxCustomerTm {
    private static final String TAG = "FoxCustomerTm";

    private final Context context;
    private FoxNsTmListener listener;
    private int slotId;

    public FoxCustomerTm(Context context) {
        this.context = context;
    }

    public void setAdListener(FoxNsTmListener listener) {
        this.listener = listener;
    }

    public void loadAd(int slotId, String userId) {
        this.slotId = slotId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (slotId <= 0) {
                listener.onFailedToReceiveAd(FoxWallView.NO_AD_CODE, "no ad");
                return;
            }
            JSONObject data = new JSONObject();
            try {
                data.put("activityUrl", "https://engine.tuia.cn/index/activity?slot=" + slotId + "&user=" + userId);
                data.put("extTitle", "广告 " + slotId);
                data.put("extDesc", "广告");
                data.put("downloadAd", false);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onReceiveAd(data.toString());
        });
    }

    public void adExposed() {
        Log.d(TAG, "exposed " + slotId);
    }

    public void adClicked() {
        Log.d(TAG, "clicked " + slotId);
    }

    /** Opens the ad's landing page. */
    public void openFoxActivity(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
