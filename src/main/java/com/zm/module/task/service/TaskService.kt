package com.zm.module.task.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import service.ITaskService

/**
 * The task module's service: pages that finish a task tell the task list to reload its state.
 */
@Route(path = "/task/service")
class TaskService : ITaskService {

    override fun init(context: Context?) {}

    /** Posts "task_state_changed" with [showLoading] to the task list. */
    override fun updateTaskState(showLoading: Boolean) {
        LiveEventBus.get("task_state_changed", Boolean::class.java).post(showLoading)
    }
}
