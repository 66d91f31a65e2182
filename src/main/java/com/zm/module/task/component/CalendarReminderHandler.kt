/*
 * Answers a web bridge call by securing calendar read and write access and then replacing the
 * app's calendar reminders. The handler requests only the missing permissions and, once all are
 * held, hands off to onCalendarPermissionGranted, which re-checks access, deletes three fixed
 * events, resets the indexed calendar entries and replies "1". The page gets no reply when no
 * activity is current, a permission is denied or a re-check fails.
 */
package com.zm.module.task.component

import android.Manifest
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.util.ToastUtils
import helpers.EventTracker
import helpers.MessageDisplay
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import utils.PermissionChecker
import wendu.WVJBWebView

object CalendarReminderHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, response: WVJBWebView.WVJBResponseCallback<Any>?) {
        // Without a current activity nothing runs and the callback is never answered.
        val activity = BaseActivity.currentActivity()
        if (activity != null) {
            val rxPermissions = RxPermissions(activity)
            EventTracker.track("user_action", listOf<String?>("null", "zz_task_reminderpop_show", "null", "null"))
            val calendarPermissions = arrayOf(
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR
            )
            // Only the permissions that are not granted yet get requested
            val missing = calendarPermissions.filter { !rxPermissions.isGranted(it) }
            // When both permissions are already held, no system dialog is shown.
            if (missing.isEmpty()) {
                Timber.tag("Permissions").d("requestPermission onSuccess")
                onCalendarPermissionGranted(rxPermissions, response)
            } else {
                // requestEach emits one result per requested permission and then completes, so
                // buffer yields one list; with only one permission missing, completion flushes a
                // one-element list even though the buffer size is 2.
                rxPermissions
                    .requestEach(*missing.toTypedArray())
                    .buffer(calendarPermissions.size)
                    .subscribeBy(
                        onError = {
                            Timber.tag("Permissions").d("requestPermission onError")
                        },
                        onNext = { permissions ->
                            val denied = permissions.firstOrNull { !it.granted }
                            if (denied != null) {
                                // The first denied result decides the branch: if a rationale can
                                // still be shown, the user refused this time and the cancel event
                                // is tracked; otherwise the refusal came with no further prompt
                                // and is only logged.
                                if (denied.shouldShowRequestPermissionRationale) {
                                    Timber.tag("insertCalendar").d("requestPermission onFailure${denied.name}")
                                    EventTracker.track("user_action", listOf<String?>("null", "zz_task_reminderpop_cancel", "null", "null"))
                                    Timber.tag("Permissions").d("requestPermission onFailure")
                                } else {
                                    Timber.tag("insertCalendar").d("requestPermission onFailureWithNeverAsk${denied.name}")
                                    Timber.tag("Permissions").d("requestPermission onFailureWithNeverAsk")
                                }
                            } else {
                                onCalendarPermissionGranted(rxPermissions, response)
                            }
                        }
                    )
            }
        }
    }

    /**
     * Every check must pass before reminders change: granted per RxPermissions, held per
     * PermissionChecker for the current activity, not revoked, and no rationale pending for either
     * permission; any failure ends silently.
     */
    private fun onCalendarPermissionGranted(rxPermissions: RxPermissions, response: WVJBWebView.WVJBResponseCallback<Any>?) {
        Timber.tag("insertCalendar").d("requestPermission onSuccess")
        if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR)
            && rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)
        ) {
            if (PermissionChecker.hasPermission(BaseActivity.currentActivity(), PermissionChecker.writeCalendarPermission())
                && PermissionChecker.hasPermission(BaseActivity.currentActivity(), PermissionChecker.readCalendarPermission())
                && !rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR)
                && !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR)
            ) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.READ_CALENDAR)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.WRITE_CALENDAR)
                ) {
                    // The event changes run on the main dispatcher in GlobalScope, so they are not
                    // tied to the activity's lifecycle.
                    GlobalScope.launch(Dispatchers.Main) {
                        MessageDisplay.deleteCalendarEvent(BaseActivity.currentActivity(), "【示例应用】签到领金币啦!")
                        MessageDisplay.deleteCalendarEvent(BaseActivity.currentActivity(), "【示例应用】手指点一点，奖励轻松得，勤签到快提现")
                        MessageDisplay.deleteCalendarEvent(BaseActivity.currentActivity(), "【示例应用】幸运大转盘，看图猜答案，动手动脑赢金币")
                        val viewHelper = WVJBWebX5ViewHelper
                        // All seven indices, 0 through 6, are cancelled and only index 0 is
                        // enabled again, leaving just the first entry active.
                        for (i in 0..6) {
                            viewHelper.cancelCalendar(i)
                            if (i == 0) {
                                viewHelper.enableCalendar(i)
                            }
                        }
                        ToastUtils.show("开启签到通知成功")
                        EventTracker.track("user_action", listOf<String?>("null", "zz_task_reminderpop_allow", "null", "null"))
                        response?.onResult("1")
                    }
                }
            }
        }
    }
}
