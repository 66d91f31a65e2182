/*
 * Broadcast receiver whose onReceive ignores every intent it is given.
 */
package com.cynemex.weather.push.huawei

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MyNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {}
}
