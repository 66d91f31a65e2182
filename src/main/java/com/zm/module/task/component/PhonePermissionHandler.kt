/*
 * Asks for READ_PHONE_STATE on the current base activity when it is not yet granted, using request
 * code 5. It answers "1" whenever no exception occurs.
 */
package com.zm.module.task.component

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zm.common.BaseActivity
import wendu.WVJBWebView

class PhonePermissionHandler<T, R> : WVJBWebView.WVJBHandler<Any, Any> {
    companion object {
        val instance = PhonePermissionHandler<Any, Any>()
    }

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val act = BaseActivity.activity
            if (ContextCompat.checkSelfPermission(act, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(act, arrayOf(Manifest.permission.READ_PHONE_STATE), 5)
            }
            // requestPermissions only shows the prompt, so "1" is sent before the user answers and
            // does not mean the permission was granted.
            callback.onResult("1")
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }
}
