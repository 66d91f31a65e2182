/*
 * Observes ad load results and sets the popup container's visibility to match them. A null or
 * failed result hides the group. On success the group is made visible and AdViewPool renders the
 * ad into it, and a no-ad callback hides the group again later.
 */
package app.ad.ui;

import ad.AdView;
import ad.AdViewPool;
import ad.repository.AdLoadResult;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.android.sdk.realization.activity.JDPopupActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.sdk.ads.core.util.Logger;

public class PopupAdObserver implements Observer<AdLoadResult> {
    public final ViewGroup group;
    public final JDPopupActivity activity;

    public PopupAdObserver(JDPopupActivity jDPopupActivity, ViewGroup viewGroup) {
        activity = jDPopupActivity;
        this.group = viewGroup;
    }

    @Override
    public void onChanged(AdLoadResult adLoadResult) {
        if (adLoadResult == null || !adLoadResult.isSuccess()) {
            // Visibility is only changed while the activity is neither finishing nor destroyed and
            // the group exists.
            if (!this.activity.isFinishing() && !this.activity.isDestroyed() && this.group != null) {
                this.group.setVisibility(View.GONE);
            }
        } else {
            // The group is made visible before the pool renders into it.
            group.setVisibility(View.VISIBLE);
            // When this returns null the group stays visible and only a log line is written.
            AdView adView = AdViewPool.instance.showFromAdWorkInfo(adLoadResult, this.group);
            if (adView != null) {
                // Hide the container again when no ad can be shown
                adView.onNoAD(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // The callback can fire after the activity has gone away, so the same
                        // liveness checks are repeated here.
                        if (!activity.isFinishing() && !activity.isDestroyed() && group != null) {
                            group.setVisibility(View.GONE);
                        }
                        return null;
                    }
                });
            } else {
                Logger.log("创建图标，AdView为空");
            }
        }
    }
}
