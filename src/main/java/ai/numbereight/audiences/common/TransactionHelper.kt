/*
 * Runs caller-supplied database work inside one SQLite transaction, serialized on a shared lock,
 * and returns whether the transaction began, ran and ended without an exception. Every failure is
 * logged under the database name with the event label instead of being rethrown, so callers must
 * check the returned Boolean.
 */
package ai.numbereight.audiences.common

import ai.numbereight.sdk.common.Log

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Bundle

/**
 * A wrapper around `SQLiteOpenHelper` which exists to allow data to be written
 * within a transaction, so a failed `insert`/`query`/`update`/`delete` doesn't
 * cause data to be corrupt.
 *
 * @suppress
 */
abstract class TransactionHelper(
        context: Context,
        name: String,
        version: Int
) : SQLiteOpenHelper(context, name, null, version) {

    /**
     * Monitor held for all of runTransaction, so this helper runs only one transaction at a time.
     */
    internal val lock = Object()

    fun runTransaction(event: String, callback: (SQLiteDatabase) -> Unit): Boolean {
        Log.verbose(this.databaseName, "Performing database event.", Bundle().apply {
            putString("event", event)
        })
        return synchronized(lock) {
            val db = try {
                writableDatabase.apply { beginTransaction() }
            } catch (error: Exception) {
                Log.error(this.databaseName, "Failed to begin transaction.", Bundle().apply {
                    putString("event", event)
                }, error)
                // This return leaves runTransaction itself and skips the callback; no transaction
                // was begun, so none needs ending.
                return false
            }

            // Only report success if the transaction could also be ended
            var ended = true
            val success = try {
                callback(db)
                // Reached only when the callback did not throw; without this mark, endTransaction
                // rolls back every change.
                db.setTransactionSuccessful()
                true
            } catch (error: Exception) {
                Log.error(this.databaseName, "Failed to write to database.", Bundle().apply {
                    putString("event", event)
                }, error)
                false
            } finally {
                try {
                    db.endTransaction()
                } catch (error: Exception) {
                    Log.error(this.databaseName, "Failed to end transaction.",
                            Bundle().apply {
                        putString("event", event)
                    }, error)
                    ended = false
                }
            }

            success && ended
        }
    }
}
