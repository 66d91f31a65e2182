// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which can't be had here.
package com.kwad.sdk.api;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;

/**
 * A splash ad, shown through its Fragment: a plain view naming the slot with a 跳过 control. Once
 * the view is up it runs 5 s and ends (onAdShowEnd), unless 跳过 ends it first (onSkippedAd); a tap
 * elsewhere is the click.
 */
public class KsSplashScreenAd {
    private static final long SHOW_MS = 5000;

    private final long posId;

    KsSplashScreenAd(long posId) {
        this.posId = posId;
    }

    public Fragment getFragment(SplashScreenAdInteractionListener listener) {
        SplashFragment fragment = new SplashFragment();
        fragment.posId = posId;
        fragment.listener = listener;
        return fragment;
    }

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String msg);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();
    }

    /** The splash ad's page. */
    public static class SplashFragment extends Fragment {
        long posId;
        SplashScreenAdInteractionListener listener;
        private boolean ended;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            FrameLayout view = StandInKs.frame(inflater.getContext(), posId, 0xFFFFCCBC);
            view.setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked();
            });
            StandInKs.control(view, "跳过", Gravity.TOP | Gravity.END).setOnClickListener(v -> end(true));
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle state) {
            if (listener == null) {
                return;
            }
            listener.onAdShowStart();
            StandInKs.postDelayed(() -> end(false), SHOW_MS);
        }

        private void end(boolean skipped) {
            if (ended || listener == null) {
                return;
            }
            ended = true;
            if (skipped) {
                listener.onSkippedAd();
            } else {
                listener.onAdShowEnd();
            }
        }
    }
}
