/*
 * When true arrives, it asks the service at "/task/service" to updateTaskState(false); false and
 * null are ignored.
 */
package com.cynemex.module.weather.component

import androidx.lifecycle.Observer
import com.zm.common.router.Router
import service.ITaskService

object TaskRefreshObserver : Observer<Boolean> {
    override fun onChanged(b: Boolean?) {
        if (b == true) {
            (Router.getService("/task/service") as ITaskService).updateTaskState(false)
        }
    }
}
