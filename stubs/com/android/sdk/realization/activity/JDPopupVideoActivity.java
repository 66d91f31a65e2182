// Stand-in for the realization SDK's video popup page (com.android.sdk.realization.activity):
// loads the scene's app placement (the app's AdVideoObserver hears the result) and shows the
// video through the app's VideoTalsaNix, which closes the page when the video ends.
package com.android.sdk.realization.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.android.sdk.realization.host.RealizationHost;
import com.android.sdk.realization.scene.report.ReportSceneManager;

import ad.AdViewFactory;
import ad.repository.AdLoadResult;
import app.ad.ui.AdVideoObserver;
import app.talsanix.VideoTalsaNix;

public class JDPopupVideoActivity extends Activity {
    static final String TYPE = "video";
    private int scene;
    private String position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scene = getIntent().getIntExtra(RealizationHost.EXTRA_SCENE, 0);
        position = getIntent().getStringExtra(RealizationHost.EXTRA_POSITION);
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);
        ReportSceneManager.popShow(scene, TYPE, 0, 0);
        AdViewFactory.instance.requestAd(position).observeForever(new AdVideoObserver(this, layout));
    }

    /** Shows the loaded video in the page's layout. */
    public static void showAd(JDPopupVideoActivity activity, AdLoadResult result, FrameLayout layout, String adId) {
        VideoTalsaNix.showAdAndClose(activity, activity.scene, activity.position, result, layout, adId);
    }
}
