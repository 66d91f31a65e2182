/*
 * Connects a web page request to calendar access. It finds the current activity, logs a click
 * event, and uses RxPermissions to check whether WRITE_CALENDAR and READ_CALENDAR are already
 * granted. If both are granted, it runs the gating checks at once. Otherwise it asks the user only
 * for the missing ones and runs the same checks once all the answers arrive. When every check
 * passes, redPacketRainCalendarTask is launched on the main thread with the RxPermissions
 * instance, the params as a string, and the bridge callback.
 */
package com.zm.module.task.component

import android.Manifest
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import helpers.EventTracker
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import utils.PermissionChecker
import wendu.WVJBWebView

object CalendarPermissionHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(params: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        // 检查日历权限
        val activity = BaseActivity.currentActivity()
        // With no current activity there is nothing to build RxPermissions on, so the call ends
        // here, before tracking, and the callback is not answered.
        activity ?: return
        val permissions = RxPermissions(activity)
        // Logs the click on every call that has an activity, whether or not the permissions are
        // already held; the rationale-denial path below logs the same event again.
        EventTracker.track(
            "user_action",
            listOf(
                "null",
                "redpacketrain_rili_click",
                "null",
                "null"
            )
        )
        val permissions1 = listOf(
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CALENDAR
        )
        // Keeps only the permissions not yet granted; for example, if READ_CALENDAR is held and
        // WRITE_CALENDAR is not, the result is a one-element array holding WRITE_CALENDAR.
        val permissions2 = permissions1.filter { p ->
            !permissions.isGranted(p)
        }.toTypedArray()
        if (permissions2.isEmpty()) {
            Timber.tag("Permissions").d("requestPermission onSuccess")
            Timber.tag("insertCalendar renRain").d("requestPermission onSuccess")
            // The chain runs in order: both permissions granted, both
            // PermissionChecker.hasPermissions calls true, neither permission revoked, no
            // rationale pending for either. Any failing step returns without launching the task or
            // answering the callback.
            if (permissions.isGranted(Manifest.permission.WRITE_CALENDAR) && permissions.isGranted(Manifest.permission.READ_CALENDAR)) {
                if (PermissionChecker.hasPermissions(BaseActivity.currentActivity(), PermissionChecker.requiredPermissions()) && PermissionChecker.hasPermissions(BaseActivity.currentActivity(), PermissionChecker.extraPermissions())) {
                    if (permissions.isRevoked(Manifest.permission.READ_CALENDAR) || permissions.isRevoked(
                            Manifest.permission.WRITE_CALENDAR
                        )) {
                        return
                    }
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.activity,
                            Manifest.permission.READ_CALENDAR
                        ) || ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.activity,
                            Manifest.permission.WRITE_CALENDAR
                        )
                    ) {
                        return
                    }
                    // Runs in GlobalScope on the main dispatcher, so the task is not tied to the
                    // activity's lifecycle; the callback is handed to the task to answer.
                    GlobalScope.launch(Dispatchers.Main) {
                        redPacketRainCalendarTask(permissions, params.toString(), callback)
                    }
                }
            }
        } else {
            // buffer(permissions1.size) collects the answers into one list of up to two; when only
            // one permission is requested, the partial list is emitted when the request stream
            // completes, so onNext sees every answer together.
            permissions.requestEach(*permissions2)
                .buffer(permissions1.size)
                .subscribeBy(
                    onError = {
                        Timber.tag("Permissions").d("requestPermission onError")
                    },
                    onNext = {
                        it.forEach { permission ->
                            if (!permission.granted) {
                                // Only this denial case re-logs the click event; the never-ask
                                // case below writes log lines only.
                                if (permission.shouldShowRequestPermissionRationale) {
                                    listOf(permission.name).forEach({ resultPermission ->
                                        Timber.tag("insertCalendar")
                                            .d("requestPermission onFailure${resultPermission}")
                                        EventTracker.track(
                                            "user_action",
                                            listOf(
                                                "null",
                                                "redpacketrain_rili_click",
                                                "null",
                                                "null"
                                            )
                                        )
                                    })
                                    // 用户拒绝了该权限，但没有选中『不再询问』
                                    Timber.tag("Permissions").d("requestPermission onFailure")
                                } else {
                                    listOf(permission.name).forEach({ resultPermission ->
                                        Timber.tag("insertCalendar")
                                            .d("requestPermission onFailureWithNeverAsk${resultPermission}")
                                    })
                                    // 用户拒绝了该权限，并且选中『不再询问』
                                    Timber.tag("Permissions")
                                        .d("requestPermission onFailureWithNeverAsk")
                                }
                                // The first denied permission ends the whole callback, so the
                                // remaining answers are not inspected and the task is not
                                // launched.
                                return@subscribeBy
                            }
                        }
                        Timber.tag("insertCalendar renRain")
                            .d("requestPermission onSuccess")//requestPermission onSuccess
                        if (permissions.isGranted(Manifest.permission.WRITE_CALENDAR) && permissions.isGranted(
                                Manifest.permission.READ_CALENDAR
                            )) {
                            // The same gating chain as the already-granted branch, so a grant from
                            // the dialog must still pass the PermissionChecker, revocation and
                            // rationale checks.
                            if (PermissionChecker.hasPermissions(BaseActivity.currentActivity(), PermissionChecker.requiredPermissions()) && PermissionChecker.hasPermissions(BaseActivity.currentActivity(), PermissionChecker.extraPermissions())) {
                                if (permissions.isRevoked(Manifest.permission.READ_CALENDAR) || permissions.isRevoked(
                                        Manifest.permission.WRITE_CALENDAR
                                    )) {
                                    return@subscribeBy
                                }
                                if (ActivityCompat.shouldShowRequestPermissionRationale(
                                        BaseActivity.activity,
                                        Manifest.permission.READ_CALENDAR
                                    ) || ActivityCompat.shouldShowRequestPermissionRationale(
                                        BaseActivity.activity,
                                        Manifest.permission.WRITE_CALENDAR
                                    )
                                ) {
                                    return@subscribeBy
                                }
                                GlobalScope.launch(Dispatchers.Main) {
                                    redPacketRainCalendarTask(permissions, params.toString(), callback)
                                }
                            }
                        }
                    }
                )
        }
    }
}
