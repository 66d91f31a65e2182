package com.zm.module.mine.repository

import androidx.room.Room
import com.zm.common.Kue

/**
 * The app's user database, opened once.
 */
class DatabaseManager private constructor() {

    private val database by lazy {
        Room.databaseBuilder(Kue.instance.context, UserDatabase::class.java, "user.db").build()
    }

    fun userDatabase(): UserDatabase = database

    companion object {
        private val manager by lazy { DatabaseManager() }

        @JvmStatic
        fun instance() = manager
    }
}
