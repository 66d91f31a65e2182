/*
 * Implements ServiceConnection with connect and disconnect handlers whose bodies do nothing.
 */
package com.cynemex.module.weather

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class ServiceConnectionCallback : ServiceConnection {
    override fun onServiceDisconnected(name: ComponentName?) {

    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
    }
}
