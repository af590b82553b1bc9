/*
 * SQLite helper for the observations table, whose primary key allows at most one last-seen date
 * per audience id.
 */
package ai.numbereight.audiences.live

import ai.numbereight.audiences.common.TransactionHelper

import android.content.Context
import android.database.sqlite.SQLiteDatabase

internal class LivenessDatabase(
        context: Context
) : TransactionHelper(context, "ai.numbereight.audiences.liveness.db", 1) {
    /**
     * Runs only when the database file is first created.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS observations (
                audience_id TEXT,
                last_observation TEXT NOT NULL,
                PRIMARY KEY (audience_id)
            )
        """)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onUpgrade(db, oldVersion, newVersion)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change, up or down, drops the table and discards every stored observation
        // before it recreates the same schema.
        db.execSQL("""
            DROP TABLE IF EXISTS observations
        """)
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS observations (
                audience_id TEXT,
                last_observation TEXT NOT NULL,
                PRIMARY KEY (audience_id)
            )
        """)
    }
}
