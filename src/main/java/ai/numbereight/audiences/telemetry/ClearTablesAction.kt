/*
 * Deletes every row from all three reporting tables but keeps the tables; runs as a transaction
 * callback.
 */
package ai.numbereight.audiences.telemetry

import android.database.sqlite.SQLiteDatabase

internal object ClearTablesAction : Function1<SQLiteDatabase, Unit> {
    override fun invoke(database: SQLiteDatabase) {
        database.execSQL("DELETE FROM audienceages")
        database.execSQL("DELETE FROM audiencereporting")
        database.execSQL("DELETE FROM audiencedays")
    }
}
