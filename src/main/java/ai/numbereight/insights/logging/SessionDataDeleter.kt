/*
 * Deletes the sessiondata rows whose ids are listed and leaves sessionmeta untouched.
 */
package ai.numbereight.insights.logging

import android.database.sqlite.SQLiteDatabase

internal class SessionDataDeleter(private val ids: List<Int>) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        // The ids are Ints joined with commas, so the statement text contains only numbers.
        db.execSQL("DELETE FROM sessiondata WHERE id IN (${ids.joinToString()})")
    }
}
