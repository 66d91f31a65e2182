// Stand-in for the realization SDK's popup page (com.android.sdk.realization.activity): shows the
// ad of the scene's app placement in a box (through the app's PopupAdObserver) with a × control.
package com.android.sdk.realization.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.sdk.realization.host.RealizationHost;
import com.android.sdk.realization.scene.report.ReportSceneManager;

import ad.AdViewFactory;
import app.ad.ui.PopupAdObserver;

public class JDPopupActivity extends Activity {
    static final String TYPE = "popup";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int scene = getIntent().getIntExtra(RealizationHost.EXTRA_SCENE, 0);
        FrameLayout root = new FrameLayout(this);
        FrameLayout box = new FrameLayout(this);
        root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(this);
        close.setText("×");
        close.setTextColor(Color.BLACK);
        close.setTextSize(24);
        close.setOnClickListener(v -> {
            ReportSceneManager.clickCloseBtn(scene, TYPE);
            finish();
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        ReportSceneManager.popShow(scene, TYPE, 0, 0);
        AdViewFactory.instance.requestAd(getIntent().getStringExtra(RealizationHost.EXTRA_POSITION))
                .observeForever(new PopupAdObserver(this, box));
    }
}
