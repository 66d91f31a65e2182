package com.zm.common

import android.app.Application

/**
 * The app's Application: holds itself for the code that needs the app context.
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
        Kue.init(this)
    }

    companion object {
        private lateinit var app: BaseApplication

        @JvmStatic
        fun getApp(): BaseApplication = app
    }
}
