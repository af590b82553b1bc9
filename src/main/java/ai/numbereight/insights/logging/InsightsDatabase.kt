/*
 * Defines the SQLite schema for session logs in two tables: sessiondata holds one row per logged
 * entry with its session, JSON data, state snapshot and timestamp, and sessionmeta holds one
 * metadata row per session.
 */
package ai.numbereight.insights.logging

import ai.numbereight.insights.common.InsightsDatabaseHelper
import android.content.Context
import android.database.sqlite.SQLiteDatabase

internal class InsightsDatabase(context: Context) : InsightsDatabaseHelper(context) {
    override fun onCreate(db: SQLiteDatabase) {
        // id is INTEGER PRIMARY KEY, which SQLite treats as an alias of rowid, so a row inserted
        // without an id is given one.
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS sessiondata (
                id INTEGER PRIMARY KEY,
                session CHAR(36),
                data TEXT,
                state TEXT,
                timestamp TEXT
            )
        """)
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS sessionmeta (
                session CHAR(36) PRIMARY KEY,
                metadata TEXT
            )
        """)
    }

    /**
     * Downgrades take the same drop-and-recreate path as upgrades.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onUpgrade(db, oldVersion, newVersion)
    }

    /**
     * Any version change drops both tables and recreates them with the onCreate schema, so every
     * stored session is lost.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("""
            DROP TABLE IF EXISTS sessionmeta
        """)
        db.execSQL("""
            DROP TABLE IF EXISTS sessiondata
        """)
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS sessiondata (
                id INTEGER PRIMARY KEY,
                session CHAR(36),
                data TEXT,
                state TEXT,
                timestamp TEXT
            )
        """)
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS sessionmeta (
                session CHAR(36) PRIMARY KEY,
                metadata TEXT
            )
        """)
    }
}
