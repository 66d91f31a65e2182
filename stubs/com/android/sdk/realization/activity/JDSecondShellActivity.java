// Stand-in for the realization SDK's shell page (com.android.sdk.realization.activity): started by
// the host for a scene, it loads and shows the scene's interstitial or video through the app's
// SplashTalsaNix / VideoTalsaNix; launched with an ad that loaded after its first page was gone,
// it shows that ad through the app's AdDisplayer.
package com.android.sdk.realization.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.android.sdk.realization.host.RealizationHost;
import com.android.sdk.realization.manager.RealizationManager;

import ad.repository.AdLoadResult;
import app.sdk.core.ads.util.Logger;
import app.talsanix.AdDisplayer;
import app.talsanix.SplashTalsaNix;
import app.talsanix.VideoTalsaNix;

public class JDSecondShellActivity extends Activity {
    /** The stat types of the SDK's reports: video and interstitial. */
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_INTERSTITIAL = 4;
    static final String SLOT = "shell";

    /** The ad handed to the next shell page, with what it was loaded for. */
    private static AdLoadResult pending;
    private static int pendingStatId;
    private static int pendingType;
    private static String pendingKey;
    private static long pendingStartTime;

    public static void launch(int statId, AdLoadResult result, int type, String key) {
        launchWithAdAndStartTime(statId, result, type, key, System.currentTimeMillis());
    }

    public static void launchWithAd(int statId, AdLoadResult result, int type, String key) {
        launchWithAdAndStartTime(statId, result, type, key, System.currentTimeMillis());
    }

    public static void launchWithAdAndStartTime(int statId, AdLoadResult result, int type, String key, long startTime) {
        pending = result;
        pendingStatId = statId;
        pendingType = type;
        pendingKey = key;
        pendingStartTime = startTime;
        Context context = RealizationManager.getContext();
        context.startActivity(new Intent(context, JDSecondShellActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        if (pending != null) {
            AdLoadResult result = pending;
            pending = null;
            Logger.log("壳页面展示，加载耗时" + (System.currentTimeMillis() - pendingStartTime) + "ms");
            AdDisplayer.showShellAd(this, pendingStatId, SLOT, pendingType, result, container, pendingKey);
            return;
        }
        int scene = getIntent().getIntExtra(RealizationHost.EXTRA_SCENE, 0);
        String position = getIntent().getStringExtra(RealizationHost.EXTRA_POSITION);
        if (getIntent().getIntExtra(RealizationHost.EXTRA_TYPE, TYPE_INTERSTITIAL) == TYPE_VIDEO) {
            VideoTalsaNix.showVideoAd(this, scene, SLOT, container, false, position, 0);
        } else {
            SplashTalsaNix.loadAndShowAd(this, scene, SLOT, container, true, position, null);
        }
    }
}
