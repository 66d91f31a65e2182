/*
 * Observer attached by CityManageFragment to task completion; only a true value calls
 * updateTaskState(false), while false and null do nothing.
 */
package com.cynemex.module.weather.component

import androidx.lifecycle.Observer
import com.zm.common.router.Router
import service.ITaskService

/**
 * Refreshes the ITaskService registered at "/task/service".
 */
object TaskStateObserver : Observer<Boolean> {
    override fun onChanged(aBoolean: Boolean?) {
        if (aBoolean == true) {
            (Router.getService("/task/service") as ITaskService).updateTaskState(false)
        }
    }
}
