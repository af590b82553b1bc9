/*
 * Transaction callback that deletes observations more than 30 days before the given date and loads
 * the rest as audience ids with day counts. The list reaches the caller through the shared
 * ObjectRef, which is set only after the cursor has been read to the end.
 */
package ai.numbereight.audiences.live

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import kotlin.jvm.internal.Ref

internal class ObservationLoader(
        private val date: String,
        private val result: Ref.ObjectRef<List<AudienceObservation>>
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        // A row exactly 30 days old gives a difference of 30, which is not greater than 30, so it
        // is kept; a row 31 days old is deleted.
        db.execSQL("""
                DELETE FROM observations
                    WHERE JULIANDAY(?1) - JULIANDAY(last_observation) > ?2
            """, arrayOf(date, 30))

        val cursor: Cursor = db.rawQuery("""
                SELECT audience_id, JULIANDAY(?1) - JULIANDAY(last_observation) AS date_diff
                    FROM observations
            """, arrayOf(date))

        val observations = mutableListOf<AudienceObservation>()
        cursor.use {
            while (cursor.moveToNext()) {
                val audienceId = cursor.getString(cursor.getColumnIndexOrThrow("audience_id"))
                val daySince = cursor.getInt(cursor.getColumnIndexOrThrow("date_diff"))
                observations.add(AudienceObservation(audienceId, daySince))
            }
        }

        result.element = observations
    }
}
