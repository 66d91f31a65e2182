package com.zm.module.mine.repository

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import data.UserInfoEntity

@Dao
interface UserDao {
    @Query("SELECT * FROM user ORDER BY member DESC LIMIT 1")
    fun getUser(): UserInfoEntity?

    @Query("DELETE FROM user WHERE id = :userId")
    fun delete(userId: String)

    /** Before a new tourist is stored: no account stays. */
    @Query("DELETE FROM user")
    fun clearForTourist()

    /** Before a signed-in account is stored: the tourist goes. */
    @Query("DELETE FROM user WHERE member = 0")
    fun clearForLogin()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: UserInfoEntity)
}

@Database(entities = [UserInfoEntity::class], version = 1, exportSchema = false)
abstract class UserDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
}
