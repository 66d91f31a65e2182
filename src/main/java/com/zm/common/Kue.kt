/*
 * Holds the application context and lazily opens the private "kue" preference file, through one
 * instance that init sets up.
 */
package com.zm.common

import android.content.Context
import android.content.SharedPreferences

/**
 * The app context and the app's one preference store.
 */
class Kue private constructor(val context: Context) {

    val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences("kue", Context.MODE_PRIVATE)
    }

    companion object {
        @JvmStatic
        lateinit var instance: Kue
            private set

        @JvmStatic
        fun init(context: Context) {
            // Keeps the application context rather than the one passed in; reading instance before
            // init throws.
            instance = Kue(context.applicationContext)
        }
    }
}
