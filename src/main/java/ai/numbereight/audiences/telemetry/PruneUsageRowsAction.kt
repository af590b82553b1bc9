package ai.numbereight.audiences.telemetry

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

/**
 * Remove reporting rows before cutoff date exclusive, mark earlier days as uploaded
 * and keep only the 90 most recent days.
 */
internal class PruneUsageRowsAction(
    private val cutoffDate: String,
    private val uploadedAt: String
) : Function1<SQLiteDatabase, Unit> {

    /**
     * Days before the cutoff with no uploaded_at get uploadedAt. Afterwards only the 90 newest
     * audiencedays rows remain.
     */
    override fun invoke(database: SQLiteDatabase) {
        // Strict less-than keeps rows dated on the cutoff day itself.
        database.delete(
            "audiencereporting",
            "date < ?1",
            arrayOf(cutoffDate))

        // Set uploaded date
        ContentValues().apply {
            put("uploaded_at", uploadedAt)
        }.also { row ->
            database.execSQL("""
                UPDATE audiencedays
                SET uploaded_at = ?1
                WHERE date < ?2 AND uploaded_at IS NULL
            """, arrayOf(uploadedAt, cutoffDate))
        }

        // Keep only the 90 most recent days
        database.execSQL("""
                DELETE FROM audiencedays
                WHERE rowid NOT IN (SELECT rowid FROM audiencedays ORDER BY date DESC LIMIT ?1)
            """, arrayOf(90))
    }
}
