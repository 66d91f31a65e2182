/*
 * Opens MainActivity for a push payload, passing the "jumpUri" value both as the "push" extra and
 * through Constants; a missing key makes getString throw JSONException.
 */
package com.cynemex.weather.push

import android.content.Context
import android.content.Intent
import com.cynemex.weather.MainActivity
import com.zm.common.BaseApplication
import configs.Constants
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * 推送属性解析跳转
 */
@Throws(JSONException::class)
fun pushJumpRouterByUrl(context: Context, jsonData: JSONObject) {
    val jumpToPage = jsonData.getString("jumpUri")
    Timber.tag("jumpUri").d(jumpToPage)
    Constants.pushType = "push"
    Constants.pushUrl = jumpToPage
    val intent = Intent(BaseApplication.getApp(), MainActivity::class.java)
    // Needed because the caller may pass a non-Activity context, such as the push service.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.putExtra("push",jumpToPage)
    context.startActivity(intent)
}
