/*
 * Empties both session tables but keeps the tables themselves, using the same block shape that
 * InsightsLogger passes to runInTransaction.
 */
package ai.numbereight.insights.logging

import android.database.sqlite.SQLiteDatabase

object AllSessionsDeleter : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        db.execSQL("DELETE FROM sessionmeta")
        db.execSQL("DELETE FROM sessiondata")
    }
}
