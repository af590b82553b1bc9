/*
 * Opens a SQLite database with a fixed name at schema version 6 and runs write callbacks inside
 * transactions guarded by one shared lock. Subclasses must supply the SQLiteOpenHelper create and
 * upgrade hooks.
 */
package ai.numbereight.insights.common

import ai.numbereight.sdk.common.Log

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Bundle

internal abstract class InsightsDatabaseHelper(context: Context) : SQLiteOpenHelper(
    context,
    /* name = */ "ai.numbereight.insights.db",
    /* factory = */ null,
    /* version = */ 6
) {

    @JvmField
    val dbLock = Any()

    /**
     * Run the given database call within a transaction.
     * Returns `true` only if the callback succeeded and the transaction ended cleanly.
     */
    fun runInTransaction(event: String, callback: (db: SQLiteDatabase) -> Unit): Boolean {
        synchronized(dbLock) {
            val db: SQLiteDatabase
            // Opening the writable database can throw, so the failure is logged and false is
            // returned without calling endTransaction, since no transaction began.
            try {
                db = this.writableDatabase
                db.beginTransaction()
            } catch (e: Exception) {
                Log.error(databaseName, "Failed to begin transaction.", Bundle().apply { putString("event", event) }, e)
                return false
            }

            var result = true

            try {
                callback.invoke(db)
                // Success is marked only after the callback returns, so a throwing callback leaves
                // the transaction unmarked and endTransaction rolls it back.
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.error(databaseName, "Failed to write to database.", Bundle().apply { putString("event", event) }, e)
                result = false
            } finally {
                // endTransaction runs in finally so the transaction is always closed, and a
                // failure here also makes the result false.
                try {
                    db.endTransaction()
                } catch (e: Exception) {
                    Log.error(databaseName, "Failed to end transaction.", Bundle().apply { putString("event", event) }, e)
                    result = false
                }
            }

            return result
        }
    }
}
