package service

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * The task module's service ("/task/service").
 */
interface ITaskService : IProvider {
    /** A task was finished on another page: the task list reloads its state. */
    fun updateTaskState(showLoading: Boolean)
}
