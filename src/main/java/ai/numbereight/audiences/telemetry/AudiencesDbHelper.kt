/*
 * Owns the SQLite schema for audience usage reporting. audiencereporting holds a count and an age
 * per day and audience, audienceages holds when each audience was first acquired or last dropped,
 * and audiencedays holds one UUID and an upload time per day. Schema changes run through
 * onUpgrade. Moving from below version 2 to 2 or later keeps existing data and backfills
 * audiencedays. Every other change, and any failure of that migration, drops all three tables and
 * recreates them empty.
 */
package ai.numbereight.audiences.telemetry

import ai.numbereight.audiences.common.TransactionHelper
import ai.numbereight.sdk.common.Log

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle

import java.util.ArrayList
import java.util.Locale
import java.util.UUID

/**
 * Database helper class for reporting DB
 */
internal class AudiencesDbHelper(context: Context) : TransactionHelper(context, DATABASE_NAME, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "ai.numbereight.audiences.db"
        private const val DATABASE_VERSION = 2
    }

    /**
     * IF NOT EXISTS lets onUpgrade call this again after dropping tables, and lets the version 2
     * migration reuse the same audiencedays definition.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS audiencereporting (
                date TEXT NOT NULL,
                audience_id TEXT NOT NULL,
                count INTEGER NOT NULL,
                age INTEGER NOT NULL,
                PRIMARY KEY (date, audience_id)
            )
        """)

        db.execSQL("""
            CREATE TABLE IF NOT EXISTS audienceages (
                audience_id TEXT NOT NULL,
                first_acquired TEXT NOT NULL,
                deleted_at TEXT,
                PRIMARY KEY (audience_id)
            )
        """)
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS audiencedays (
                date TEXT NOT NULL,
                uuid TEXT NOT NULL,
                uploaded_at TEXT,
                PRIMARY KEY (date)
            )
        """)
    }

    // Downgrades fall through to dropping and recreating all tables
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // A downgrade such as 3 to 2 fails the migration guard because oldVersion is not below 2,
        // so all data is discarded.
        onUpgrade(db, oldVersion, newVersion)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Only a move across version 2 migrates in place; for example 1 to 2 keeps reporting rows,
        // while 2 to 3 reaches the drop below.
        if (newVersion >= 2 && oldVersion < 2) {
            try {
                // Get all previous days - we need to add these to the new table with a UUID each
                val dates = ArrayList<String>()
                // The first argument requests DISTINCT, so each reported date is read once even
                // though it has one row per audience.
                db.query(
                    true,
                    "audiencereporting",
                    arrayOf("date"),
                    null,
                    emptyArray(),
                    null,
                    null,
                    null,
                    null
                ).use {
                    while (it.moveToNext()) {
                        val date = it.getString(it.getColumnIndexOrThrow("date"))
                        dates.add(date)
                    }
                }

                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS audiencedays (
                        date TEXT NOT NULL,
                        uuid TEXT NOT NULL,
                        uploaded_at TEXT,
                        PRIMARY KEY (date)
                    )
                """)

                // Each earlier day gets its own fresh UUID with uploaded_at left null, so those
                // days still count as not uploaded.
                dates.forEach { date ->
                    val insertRow = ContentValues().apply {
                        put("date", date)
                        put("uuid", UuidGenerator.generate())
                    }
                    db.insert("audiencedays", null, insertRow)
                }

                // Return without dropping tables
                return
            } catch (ex: Exception) {
                // The error is logged, not rethrown, and execution falls through to the drop and
                // recreate, so the database still reaches a usable schema.
                Log.error(
                    "AudiencesDBHelper",
                    "Failed to add table to database, spawning new tables",
                    Bundle().apply {
                        putString("database", DATABASE_NAME)
                        putString("table", "audiencedays")
                    },
                    ex
                )
            }
        }

        // Drop and recreate
        db.execSQL("""
            DROP TABLE IF EXISTS audienceages
        """)
        db.execSQL("""
            DROP TABLE IF EXISTS audiencereporting
        """)
        db.execSQL("""
            DROP TABLE IF EXISTS audiencedays
        """)
        onCreate(db)
    }

    /**
     * Uppercases with Locale.ROOT so the result does not depend on the device's default locale.
     */
    object UuidGenerator {
        fun generate() =
            UUID.randomUUID().toString().uppercase(Locale.ROOT)
    }
}
