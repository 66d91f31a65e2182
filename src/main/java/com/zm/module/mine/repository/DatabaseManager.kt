/*
 * Keeps one DatabaseManager per application context and builds its Room user database on first
 * use.
 */
package com.zm.module.mine.repository

import android.content.Context
import androidx.room.Room
import com.zm.common.Kue

/**
 * The app's user database, opened once for the app.
 */
class DatabaseManager private constructor(private val context: Context) {

    /**
     * Built on the first userDatabase call, not when the manager is created.
     */
    private val database by lazy {
        Room.databaseBuilder(context, UserDatabase::class.java, "user.db").build()
    }

    fun userDatabase(): UserDatabase = database

    companion object {
        private var manager: DatabaseManager? = null

        @JvmStatic
        @Synchronized
        fun instance(): DatabaseManager {
            val context = Kue.instance.context
            // A cached manager is reused only if Kue's context is the very same object; otherwise
            // a new manager with its own database replaces it. Synchronized stops two threads from
            // creating two managers at once.
            return manager?.takeIf { it.context === context } ?: DatabaseManager(context).also { manager = it }
        }
    }
}
