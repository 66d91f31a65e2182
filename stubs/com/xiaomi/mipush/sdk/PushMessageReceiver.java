// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which can't be had here: the receiver
// MiPush hands its messages and command results to. A broadcast carrying a message (extra
// "key_message") with its kind (extra "key_message_type": "click", "arrived" or "pass_through"),
// or a command result (extra "key_command"), reaches the callback the app overrides; a
// registration result reaches both the register and the command callbacks, as MiPush does.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
        if (message != null) {
            String type = intent.getStringExtra("key_message_type");
            if ("click".equals(type)) {
                onNotificationMessageClicked(context, message);
            } else if ("arrived".equals(type)) {
                onNotificationMessageArrived(context, message);
            } else {
                onReceivePassThroughMessage(context, message);
            }
        }
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra("key_command");
        if (command != null) {
            if ("register".equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        }
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
