/*
 * Handles a tap on an activity entry. A non-empty link opens the task page and reports the
 * campaign, and an empty link only shows a toast.
 */
package com.cynemex.module.weather.adapter

import android.view.View
import com.zm.common.router.Router
import com.zm.common.util.ToastUtils
import data.ActivityEntity
import utils.ReportUtils
import utils.RingUtils

internal class ActivityClickListener(private val entity: ActivityEntity) : View.OnClickListener {
    override fun onClick(v: View) {
        // All three steps in this branch run in order: play the click effect, navigate with the
        // link as "url", then report campaign_id.
        if (entity.link.length > 0) {
            RingUtils.startActivitiesClick()
            Router.navigate("/module_task/page", mapOf("url" to entity.link))
            ReportUtils.reportActivityClick(entity.campaign_id)
        } else {
            ToastUtils.show("精心准备中，敬请期待~")
        }
    }
}
