/*
 * Inserts one session data row as a database callback, but refuses the write when the sessiondata
 * table already holds more than 5000 rows.
 */
package ai.numbereight.insights.logging

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

internal class SessionDataWriter(
    private val eventName: String,
    private val sessionId: String,
    private val data: String,
    private val state: String,
    private val timestamp: String
) : (SQLiteDatabase) -> Unit {

    override fun invoke(db: SQLiteDatabase) {
        val cursor = db.rawQuery("SELECT COUNT(*) FROM sessiondata", arrayOf())
        val count = cursor.use {
            it.moveToFirst()
            it.getInt(0)
        }
        // Drop data if we have too much to prevent filling up system
        if (count > 5000) {
            throw InsightsException("Unable to write data because database is full for event: $eventName")
        } else {
            db.insertOrThrow("sessiondata", null, ContentValues().apply {
                put("session", sessionId)
                put("data", data)
                put("state", state)
                put("timestamp", timestamp)
            })
        }
    }
}
