/*
 * Error callback for permission requests that ignores the throwable and logs one debug line under
 * the "Permissions" tag.
 */
package com.zm.module.task.component

import timber.log.Timber

object RequestPermissionErrorHandler:(Throwable) -> Unit{
    override fun invoke(it: Throwable) {
        Timber.tag("Permissions").d("requestPermission onError")
    }
}
