// Stand-in for the "realization" keep-alive and ad SDK (com.android.sdk.realization), which can't
// be had here: it keeps the calls the app makes and the state they set; switched on, its host
// (RealizationHost) starts the SDK's scene pages on the device events it watches. The records of
// its scene reports go to the log (the SDK's own upload server isn't rebuilt).
package com.android.sdk.realization.manager;

import android.content.Context;
import android.util.Log;

import com.android.sdk.realization.host.RealizationHost;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RealizationManager {
    /** The SDK's manager as its Kotlin object shows it to Java. */
    public static final RealizationManager INSTANCE = new RealizationManager();

    private static Context context;
    private static String qid = "";

    private final Function1<List<String>, Unit> actionSceneCallback = record -> {
        Log.i("Realization", "qid " + qid + " record " + record);
        return Unit.INSTANCE;
    };

    private RealizationManager() {}

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void setEnabled(boolean on) {
        if (on && context != null) {
            RealizationHost.start(context);
        } else {
            RealizationHost.stop();
        }
    }

    /** The install's channel id changed. */
    public static void reSetQid(String newQid) {
        qid = newQid;
    }

    /** The app context the SDK was started with. */
    public static Context getContext() {
        return context;
    }

    /** Takes the SDK's action and scene records (eight slots each). */
    public Function1<List<String>, Unit> getActionSceneCallback() {
        return actionSceneCallback;
    }
}
