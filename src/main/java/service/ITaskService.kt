package service

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * The task tab's service ("/task/service").
 */
interface ITaskService : IProvider {
    /** A task was finished elsewhere: the task tab reloads its task list. */
    fun updateTaskState(refresh: Boolean)
}
