/*
 * Room database at schema version 2, holding only the report entity and exposing its DAO.
 */
package ad.helper

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [ReportEntity::class], version = 2)
abstract class ReportDatabase : RoomDatabase() {
    abstract fun getReportDao(): ReportDao
}
