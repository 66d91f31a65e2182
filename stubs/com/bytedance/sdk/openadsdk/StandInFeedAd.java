// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * A feed ad whose material is made from the slot: a large-image ad opening a landing page, with
 * one image that has no url. The app draws it; taps and the first attach are reported.
 */
final class StandInFeedAd implements TTFeedAd {
    private final String codeId;
    private final List<TTImage> images;
    private TTAppDownloadListener downloadListener;
    private Activity downloadActivity;
    private boolean shown;

    /** No download ever runs for a landing-page ad, so there is nothing to pause or cancel. */
    private final DownloadStatusController downloadStatusController =
            new DownloadStatusController() {
                @Override
                public void changeDownloadStatus() {
                }

                @Override
                public void cancelDownload() {
                }
            };

    StandInFeedAd(AdSlot slot) {
        codeId = slot.codeId();
        images = Collections.singletonList(new TTImage("", slot.imageWidth(), slot.imageHeight()));
    }

    @Override
    public int getImageMode() {
        return TTAdConstant.IMAGE_MODE_LARGE_IMG;
    }

    @Override
    public List<TTImage> getImageList() {
        return images;
    }

    @Override
    public String getTitle() {
        return "广告 " + codeId;
    }

    @Override
    public String getDescription() {
        return "广告位 " + codeId + " 的广告";
    }

    @Override
    public String getSource() {
        return null;
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    @Override
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    @Override
    public DownloadStatusController getDownloadStatusController() {
        return downloadStatusController;
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
            List<View> creativeViews, TTNativeAd.AdInteractionListener listener) {
        if (listener == null) {
            return;
        }
        if (clickViews != null) {
            for (View v : clickViews) {
                if (v != null) {
                    v.setOnClickListener(clicked -> listener.onAdClicked(clicked, this));
                }
            }
        }
        if (creativeViews != null) {
            for (View v : creativeViews) {
                if (v != null) {
                    v.setOnClickListener(clicked -> listener.onAdCreativeClick(clicked, this));
                }
            }
        }
        if (container == null) {
            return;
        }
        Runnable reportShow = () -> {
            if (!shown) {
                shown = true;
                listener.onAdShow(this);
            }
        };
        if (container.isAttachedToWindow()) {
            StandInViews.post(reportShow);
        } else {
            StandInViews.onAttach(container, reportShow);
        }
    }

    @Override
    public void setActivityForDownloadApp(Activity activity) {
        this.downloadActivity = activity;
    }

    /** Kept; a landing-page ad downloads nothing, so it is never called. */
    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }
}
