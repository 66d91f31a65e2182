/*
 * Room access to big_data_report that saves rows, reads the oldest rows by id, and deletes that
 * same oldest batch.
 */
package ad.helper

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ReportDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveBigData(data: ReportEntity)

    @Query("SELECT act,code FROM big_data_report ORDER BY id ASC LIMIT:limit")
    fun queryBigData(limit: Int): List<ReportTuple>

    /**
     * Removes the same rows queryBigData returns for an equal limit, provided no rows change
     * between the two calls.
     */
    @Query("DELETE FROM big_data_report WHERE id IN(SELECT id FROM big_data_report ORDER BY id ASC LIMIT :limit)")
    fun removeBigData(limit: Int)
}
