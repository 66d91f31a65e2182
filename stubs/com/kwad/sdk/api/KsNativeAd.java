// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which can't be had here.
package com.kwad.sdk.api;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import java.util.Collections;
import java.util.List;

/**
 * A self-rendered native ad: a single-image web-page ad whose description names the slot and the
 * word 广告 (it has no pictures). Once registered, the ad view's first time on screen is
 * the show and a tap on a click view the click.
 */
public class KsNativeAd {
    /** Material types: video, single image, group image. */
    private static final int MATERIAL_SINGLE_IMAGE = 2;
    /** Interaction types: 1 app download, 2 web page. */
    private static final int INTERACTION_H5 = 2;

    private final long posId;
    private KsAppDownloadListener downloadListener;
    private VideoPlayListener videoPlayListener;

    KsNativeAd(long posId) {
        this.posId = posId;
    }

    public int getMaterialType() {
        return MATERIAL_SINGLE_IMAGE;
    }

    public int getInteractionType() {
        return INTERACTION_H5;
    }

    public List<KsImage> getImageList() {
        return Collections.emptyList();
    }

    public String getAdDescription() {
        return "广告 " + posId;
    }

    public String getActionDescription() {
        return "查看详情";
    }

    public String getAppIconUrl() {
        return null;
    }

    public String getAppName() {
        return null;
    }

    public float getAppScore() {
        return 0f;
    }

    public String getAppDownloadCountDes() {
        return null;
    }

    public int getVideoDuration() {
        return 0;
    }

    /** This ad has no video. */
    public View getVideoView(Context context, boolean autoPlay) {
        return null;
    }

    public void registerViewForInteraction(ViewGroup adView, List<View> clickViews, AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        StandInKs.onFirstAttach(adView, () -> StandInKs.post(() -> listener.onAdShow(this)));
    }

    /** Kept; this ad downloads nothing, so it is never called. */
    public void setDownloadListener(KsAppDownloadListener listener) {
        downloadListener = listener;
    }

    /** Kept; this ad has no video, so it is never called. */
    public void setVideoPlayListener(VideoPlayListener listener) {
        videoPlayListener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);
    }

    public interface VideoPlayListener {
        void onVideoPlayStart();

        void onVideoPlayComplete();

        void onVideoPlayError(int code, int extra);
    }
}
