/*
 * Receives the results of an RxPermissions request and shows two messages through MessageDisplay
 * on the main thread. It does this only when every result in the list was granted and both
 * calendar permissions pass several separate checks. When the first denied result is found, it
 * logs whether that was a plain denial or a never-ask-again denial and stops. The RxPermissions
 * instance given at construction is asked again about calendar grant and revoke state, and
 * BaseActivity's current activity is used for the framework checks.
 */
package com.zm.module.task.component

import android.Manifest
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.router.Router
import helpers.MessageDisplay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import utils.PermissionChecker

/**
 * Implements a function type, so an instance can be passed directly wherever a List<Permission>
 * callback is expected.
 */
class CalendarPermissionCallback(private val permissions: RxPermissions) : (List<Permission>) -> Unit {

    override fun invoke(permissionList:  List<Permission>) {
        // Stops at the first denied entry, so later entries are never examined.
        for (permission in permissionList) {
            if (!permission.granted) {
                // A true rationale flag means the user denied without choosing never ask again.
                if (permission.shouldShowRequestPermissionRationale) {
                    listOf(permission.name).forEach { name ->
                        Timber.tag("Calendar").d("requestPermission onFailure$name")
                    }
                    Timber.tag("Permissions").d("requestPermission onFailure")
                    return
                }
                listOf(permission.name).forEach { name ->
                    Timber.tag("Calendar").d("requestPermission onFailureWithNeverAsk$name")
                }
                // Deny & never ask again
                Timber.tag("Permissions").d("requestPermission onFailureWithNeverAsk")
                return
            }
        }

        // Reached only when the list is empty or every entry was granted.
        Timber.tag("Calendar").d("requestPermission onSuccess")

        if(permissions.isGranted(Manifest.permission.WRITE_CALENDAR) && permissions.isGranted(Manifest.permission.READ_CALENDAR)){

            // Every test must hold: both PermissionChecker checks against the current activity, no
            // revocation recorded by RxPermissions, and no pending rationale for either calendar
            // permission. If any test fails, the messages are skipped.
            if (PermissionChecker.hasPermission(
                            BaseActivity.currentActivity(),
                            PermissionChecker.calendarReadPermission()
                    ) && PermissionChecker.hasPermission(
                            BaseActivity.currentActivity(),
                            PermissionChecker.calendarWritePermission()
                    ) &&
                    !permissions.isRevoked(Manifest.permission.READ_CALENDAR) &&
                    !permissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.currentActivity(), Manifest.permission.READ_CALENDAR) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.currentActivity(), Manifest.permission.WRITE_CALENDAR)) {
                // Runs on the main dispatcher because the messages are UI. The two calls run in
                // order.
                GlobalScope.launch(Dispatchers.Main) {
                    MessageDisplay.showMessage(Router.currentActivity(), "【示例应用】手指点一点，奖励轻松得，勤签到快提现", 8)
                    MessageDisplay.showMessage(Router.currentActivity(), "【示例应用】幸运大转盘，看图猜答案，动手动脑赢金币", 15)
                }
            }
        }
    }
}
