// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** A feed ad: material for the app to lay out itself. */
public interface TTFeedAd extends TTNativeAd {
    int getImageMode();

    List<TTImage> getImageList();

    String getTitle();

    String getDescription();

    /** The advertiser's source label, or null when there is none. */
    String getSource();

    /** The ad logo, or null when there is none. */
    Bitmap getAdLogo();

    int getInteractionType();

    DownloadStatusController getDownloadStatusController();

    /**
     * Click views report onAdClicked, creative views onAdCreativeClick; onAdShow comes once the
     * container is attached to a window.
     */
    void registerViewForInteraction(ViewGroup container, List<View> clickViews,
            List<View> creativeViews, TTNativeAd.AdInteractionListener listener);

    void setActivityForDownloadApp(Activity activity);

    void setDownloadListener(TTAppDownloadListener listener);
}
