/*
 * Serializes saving, reading and deleting of report rows through one semaphore, and opens the Room
 * database lazily on first use.
 */
package ad.helper

import androidx.room.Room
import androidx.room.RoomDatabase
import com.zm.common.BaseApplication
import java.util.concurrent.Semaphore
import kotlin.LazyThreadSafetyMode

@Suppress("unused")
class ReportDBProxy {

    /**
     * Built on the first call to any of the three methods; allowMainThreadQueries lifts Room's
     * main-thread check, so callers on the UI thread do not fail.
     */
    private val reportDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Room.databaseBuilder(
            BaseApplication.getApp(),
            ReportDatabase::class.java,
            "report"
        ).setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
            .allowMainThreadQueries()
            .build()
            .getReportDao()
    }

    /**
     * With one permit, only one DAO call runs at a time, and each method releases it in finally,
     * so a throwing DAO call still frees it.
     */
    private val semaphoreTransaction = Semaphore(1)

    fun queryBigData(limit: Int): List<ReportTuple> {
        // Waiting here ignores thread interrupts.
        semaphoreTransaction.acquireUninterruptibly()
        return try {
            reportDao.queryBigData(limit)
        } finally {
            semaphoreTransaction.release()
        }
    }

    fun removeBigData(limit: Int) {
        semaphoreTransaction.acquireUninterruptibly()
        try {
            reportDao.removeBigData(limit)
        } finally {
            semaphoreTransaction.release()
        }
    }

    fun saveBigData(data: ReportEntity) {
        semaphoreTransaction.acquireUninterruptibly()
        try {
            reportDao.saveBigData(data)
        } finally {
            semaphoreTransaction.release()
        }
    }
}
