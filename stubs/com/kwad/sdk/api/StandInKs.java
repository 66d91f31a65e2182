// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which can't be had here.
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.qq.e.comm.StandInAds;

/**
 * Shared helpers of the stand-in: the no-ad answer, and main-thread posting and the plain ad views,
 * which are the GDT stand-in's (StandInAds).
 */
final class StandInKs {
    /** The SDK's no-ad answer, given for a slot id of 0. */
    static final int NO_AD_CODE = 40003;
    static final String NO_AD_MESSAGE = "没有广告";

    private StandInKs() {
    }

    static void post(Runnable r) {
        StandInAds.post(r);
    }

    static void postDelayed(Runnable r, long ms) {
        StandInAds.postDelayed(r, ms);
    }

    static boolean noAd(KsScene scene) {
        return scene == null || scene.getPosId() <= 0;
    }

    /** A frame on a solid background with a centred label naming the slot and the word 广告. */
    static FrameLayout frame(Context context, long posId, int background) {
        return StandInAds.frame(context, String.valueOf(posId), background);
    }

    static TextView control(FrameLayout frame, String label, int gravity) {
        return StandInAds.control(frame, label, gravity);
    }

    /** Runs the action the first time the view is attached to a window (at once when it is). */
    static void onFirstAttach(View view, Runnable action) {
        StandInAds.onFirstAttach(view, action);
    }

    static boolean cover(Activity activity, View view) {
        return StandInAds.cover(activity, view);
    }

    static void detach(View view) {
        StandInAds.detach(view);
    }
}
