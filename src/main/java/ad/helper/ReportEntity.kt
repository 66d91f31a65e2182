package ad.helper

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One ad event kept on the device: its action and the ad code (slot id) it concerns.
 */
@Entity(tableName = "big_data_report")
class ReportEntity(
    val act: String,
    val code: String?,
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
