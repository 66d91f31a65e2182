/*
 * Lets the page open the phone dialer with a number from its JSON payload once the CALL_PHONE
 * permission is in place. If it is already granted, the dial step runs at once; otherwise the
 * permission is requested and the same step runs after the grant. The dial step parses the payload
 * into the helper's shared params, which other actions such as GameAdRewardAction later read. It
 * fills in the number and replies "1". Denials, failed checks, unparseable payloads and a missing
 * current activity all end without any reply.
 */
package com.zm.module.task.component

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber
import utils.PermissionChecker
import wendu.WVJBWebView

object CallPhonePermissionHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        // With no current activity nothing happens and the callback is never answered.
        BaseActivity.currentActivity()?.also {activity ->
            val rxPermissions = RxPermissions(activity)
            val dangerousPermissions = arrayOf(
                Manifest.permission.CALL_PHONE)

            // Collects the permissions that are not yet granted; with the one-entry array this
            // list is either empty or holds CALL_PHONE.
            val unapprovedPermissions = ArrayList<String>()
            for (i in dangerousPermissions.indices) {
                if(!rxPermissions.isGranted(dangerousPermissions[i])){
                    unapprovedPermissions.add(dangerousPermissions[i])
                }
            }
            if (unapprovedPermissions.isEmpty()) {
                // 已经全部获取权限
                Timber.tag("Permissions").d("requestPermission onSuccess")
                Timber.tag("callPhone ").d("requestPermission onSuccess")
                if (rxPermissions.isGranted(Manifest.permission.CALL_PHONE)) {
                    // Besides the grant, this also requires every permission PermissionChecker
                    // lists as required, not revoked, and no pending rationale; if any check
                    // fails, the handler ends silently.
                    if (PermissionChecker.hasPermissions(BaseActivity.currentActivity(),
                            PermissionChecker.requiredPermissions()) &&
                        !rxPermissions.isRevoked(Manifest.permission.CALL_PHONE) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.activity,
                            Manifest.permission.CALL_PHONE
                        )
                    ) {
                        // Parsing and the intent run on the main thread; a payload that is not
                        // JSON ends this coroutine without a reply.
                        GlobalScope.launch(Dispatchers.Main) {
                            // The parsed payload is stored on the shared helper, so it replaces
                            // whatever params an earlier bridge call left there.
                            WVJBWebX5ViewHelper.params =  try {
                                JSONObject(data.toString())
                            } catch (e: JSONException) {
                                Timber.tag("callPhone").d("requestPermission invalid data")
                                return@launch
                            }
                            // A missing phone key gives an empty string, which skips dialing but
                            // still replies "1".
                            val phoneString = if(WVJBWebX5ViewHelper.params.has("phone")){
                                WVJBWebX5ViewHelper.params.getString("phone")
                            }else{""}
                            if(phoneString.isNotEmpty()){
                                val intent = Intent()
                                    .setAction(Intent.ACTION_DIAL)
                                    .setData(Uri.parse("tel:$phoneString"))
                                // NEW_TASK lets the dialer start even if the activity found below
                                // is not the one in front.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                BaseActivity.currentActivity()?.startActivity(intent)
                            }

                            // Reports "1" once the dial step has run, whether or not a number was
                            // present.
                            callback.onResult("1")

                        }
                    }
                }
            } else {
                // 没有全部获取权限
                rxPermissions.requestEach(*unapprovedPermissions.toTypedArray())
                    .buffer(dangerousPermissions.size)
                    .subscribeBy(
                        onError = { Timber.tag("Permissions").d("requestPermission onError") },
                        onNext = {
                            var deniedPermission: String? = null
                            for (result in it) {
                                // Results come in batches sized to the permission array, so with
                                // only CALL_PHONE each batch holds one result. The first denied
                                // entry ends handling without a reply, whether the user just
                                // refused or also chose never to ask again.
                                if (!result.granted) {
                                    deniedPermission = result.name
                                    if (result.shouldShowRequestPermissionRationale) {
                                        // 用户点击了拒绝，但是没有勾选不再询问
                                        listOf(deniedPermission).forEach {
                                            Timber.tag("callPhone")
                                                .d("requestPermission onFailure$it")
                                        }
                                        Timber.tag("Permissions").d("requestPermission onFailure")

                                        return@subscribeBy
                                    }else{
                                        // 用户点击拒绝并勾选了不再询问
                                        Timber.tag("Permissions").d("requestPermission onFailureWithNeverAsk")
                                        return@subscribeBy
                                    }
                                }
                            }


                            Timber.tag("callPhone ").d("requestPermission onSuccess")
                            if (rxPermissions.isGranted(Manifest.permission.CALL_PHONE)) {
                                // After the grant, the same checks as the already-granted branch
                                // are made before dialing.
                                if (PermissionChecker.hasPermissions(
                                        BaseActivity.currentActivity(),
                                        PermissionChecker.requiredPermissions()
                                    ) &&
                                    !rxPermissions.isRevoked(Manifest.permission.CALL_PHONE) &&
                                    !ActivityCompat.shouldShowRequestPermissionRationale(
                                        BaseActivity.activity,
                                        Manifest.permission.CALL_PHONE
                                    )
                                ) {
                                    // Repeats the parse, dial and "1" reply of the already-granted
                                    // branch, on the main thread.
                                    GlobalScope.launch(Dispatchers.Main) {

                                        WVJBWebX5ViewHelper.params = try {
                                            JSONObject(data.toString())
                                        } catch (e: JSONException) {
                                            Timber.tag("callPhone").d("requestPermission invalid data")
                                            return@launch
                                        }
                                        val phoneString = if (WVJBWebX5ViewHelper.params.has("phone")) {
                                            WVJBWebX5ViewHelper.params.getString("phone")
                                        } else {
                                            ""
                                        }
                                        if (phoneString.isNotEmpty()) {
                                            val intent = Intent()
                                                .setAction(Intent.ACTION_DIAL)
                                                .setData(Uri.parse("tel:$phoneString"))
                                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                            BaseActivity.currentActivity()?.startActivity(intent)
                                        }

                                        callback.onResult("1")

                                    }
                                }
                            }
                        }
                    )
            }
        }
    }
}
