// Stand-in for the realization SDK's scene host: once the SDK is switched on it watches the device
// events the SDK reacts to, reports them (ReportActionManager) and starts the SDK's scene pages,
// whose ads come from the app's placements.
package com.android.sdk.realization.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.sdk.realization.activity.JDPopupActivity;
import com.android.sdk.realization.activity.JDPopupVideoActivity;
import com.android.sdk.realization.activity.JDSecondShellActivity;
import com.android.sdk.realization.scene.report.ReportActionManager;

public final class RealizationHost extends BroadcastReceiver {
    public static final String EXTRA_SCENE = "scene";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_TYPE = "type";

    /** The scenes (their position ids in the reports) and the app placements they show. */
    public static final int SCENE_CHARGE = 1;
    public static final int SCENE_UNPLUG = 2;
    public static final int SCENE_SCREEN_ON = 3;
    public static final int SCENE_UNLOCK = 4;
    public static final String POPUP_POSITION = "tc_wb_popup1";
    public static final String INTERSTITIAL_POSITION = "tc_wb_chaping1";
    public static final String VIDEO_POSITION = "tc_wb_video1";

    private static RealizationHost receiver;
    private static Context registeredOn;

    /** Watches the events on [context]'s app, once per app. */
    public static void start(Context context) {
        if (registeredOn == context) {
            return;
        }
        receiver = new RealizationHost();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
        registeredOn = context;
    }

    public static void stop() {
        if (registeredOn != null) {
            registeredOn.unregisterReceiver(receiver);
            registeredOn = null;
            receiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            ReportActionManager.connPower(netType(context));
            context.startActivity(scene(context, JDPopupActivity.class, SCENE_CHARGE, POPUP_POSITION));
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            ReportActionManager.disConnPower(netType(context));
            context.startActivity(scene(context, JDSecondShellActivity.class, SCENE_UNPLUG, INTERSTITIAL_POSITION)
                    .putExtra(EXTRA_TYPE, JDSecondShellActivity.TYPE_INTERSTITIAL));
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            context.startActivity(scene(context, JDPopupVideoActivity.class, SCENE_SCREEN_ON, VIDEO_POSITION));
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            context.startActivity(scene(context, JDSecondShellActivity.class, SCENE_UNLOCK, VIDEO_POSITION)
                    .putExtra(EXTRA_TYPE, JDSecondShellActivity.TYPE_VIDEO));
        }
    }

    private static Intent scene(Context context, Class<?> page, int scene, String position) {
        return new Intent(context, page)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_SCENE, scene)
                .putExtra(EXTRA_POSITION, position);
    }

    private static int netType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }
}
