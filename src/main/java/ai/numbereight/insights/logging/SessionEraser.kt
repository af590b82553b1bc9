/*
 * Removes one session entirely: its metadata row and all of its data rows.
 */
package ai.numbereight.insights.logging

import android.database.sqlite.SQLiteDatabase

internal class SessionEraser(private val session: String) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        // The session id is bound as a parameter rather than placed in the SQL text.
        db.execSQL("DELETE FROM sessionmeta WHERE session = ?", arrayOf(session))
        db.execSQL("DELETE FROM sessiondata WHERE session = ?", arrayOf(session))
    }
}
