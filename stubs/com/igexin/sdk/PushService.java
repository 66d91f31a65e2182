// Stand-in for the Getui push SDK (com.igexin.sdk), which can't be had here: the SDK's core
// service, which the app declares under its own subclass. Without Getui's servers it keeps no
// connection; ids and messages reach the app through GTIntentService.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
