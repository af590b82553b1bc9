/*
 * Writes one batch of audience memberships for a date and updates the tables that depend on it.
 * The ids are first staged in a temporary table. Each later statement then reads the staged ids to
 * assign the day's UUID, track when each audience was acquired or dropped, and add to or create
 * that day's count rows. The statements must run in this order. Running the count update after the
 * insert would add to rows the insert just created.
 */
package ai.numbereight.audiences.telemetry

import ai.numbereight.audiences.Membership

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

/**
 * A callback that constructs a table to store the date's memberships and updates the various
 * tables required to:
 *
 * * Add new audiences to the reporting table
 * * Increment count for the day if applicable
 * * Set or clear first acquired for age calculation
 *
 * The usage is incremented only if [incrementCount] is true.
 */
internal class InsertUsageRowsAction(
    private val memberships: Set<Membership>,
    private val date: String,
    private val incrementCount: Boolean) : Function1<SQLiteDatabase, Unit> {

    /**
     * The temporary table is dropped before it is created, so a table left by an earlier
     * interrupted run cannot make CREATE fail.
     */
    override fun invoke(database: SQLiteDatabase) {
        // Create temporary table of audience ids
        database.execSQL("""
                DROP TABLE IF EXISTS audiencereporting_temp;
            """)
        database.execSQL("""
                CREATE TEMPORARY TABLE audiencereporting_temp (
                    date TEXT,
                    audience_id TEXT
                );
            """)
        // With an empty set nothing is staged, so the next steps mark every known audience deleted
        // and add no reporting rows.
        memberships.forEach { membership ->
            val row = ContentValues().apply {
                put("date", date)
                put("audience_id", membership.id)
            }
            database.insert("audiencereporting_temp", null, row)
        }

        // INSERT OR IGNORE keeps the first UUID written for a date, so later calls on the same day
        // reuse it.
        database.execSQL("""
                -- Insert UUID for current date
                INSERT OR IGNORE INTO audiencedays
                    (date, uuid)
                    VALUES (?1, ?2)
            """,
            arrayOf(
                date,
                AudiencesDbHelper.UuidGenerator.generate()
            )
        )

        // Audiences seen for the first time get this date as first_acquired; existing rows keep
        // their earlier value.
        database.execSQL("""
                -- Insert new audiences into ages table
                INSERT OR IGNORE INTO audienceages
                    (audience_id, first_acquired)
                    SELECT audience_id, date FROM audiencereporting_temp;
            """)

        // Every audience absent from this batch gets deleted_at set to this date, including
        // audiences already marked, whose deletion date moves forward.
        database.execSQL("""
                -- Mark audiences deleted
                UPDATE audienceages
                    SET deleted_at = ?1
                    WHERE audience_id NOT IN (SELECT audience_id FROM audiencereporting_temp);
            """,
            arrayOf(date)
        )

        // An audience that returns after being dropped restarts its age: first_acquired becomes
        // this date and the deletion mark is cleared.
        database.execSQL("""
                -- Undelete relapsed audiences
                UPDATE audienceages
                    SET first_acquired = ?1, deleted_at = NULL
                    WHERE deleted_at IS NOT NULL
                    AND audience_id IN (SELECT audience_id FROM audiencereporting_temp);
            """,
            arrayOf(date))

        // With incrementCount true an audience already reported today goes from, say, 4 to 5; with
        // false its count stays the same.
        database.execSQL("""
                -- Increment the count of any existing audiences today
                UPDATE audiencereporting
                    SET count = count + ?2
                    WHERE audience_id IN (SELECT audience_id FROM audiencereporting_temp)
                    AND date = ?1;
            """,
            arrayOf(date, if (incrementCount) 1 else 0))

        // Age is the day gap between the date and first_acquired: an audience first acquired three
        // days earlier gets 3, and a new or returning one gets 0. The starting count is 1 or 0,
        // set by incrementCount.
        database.execSQL("""
                -- Add new audiences into reporting table
                INSERT OR IGNORE INTO audiencereporting
                    (date, audience_id, count, age)
                    SELECT 
                        t.date,
                        t.audience_id,
                        ?1,
                        CASE WHEN a.deleted_at ISNULL THEN
                            JULIANDAY(t.date) - JULIANDAY(a.first_acquired)
                        ELSE 0
                        END
                    FROM audiencereporting_temp AS t
                    LEFT JOIN audienceages a
                        ON a.audience_id = t.audience_id;
            """,
            arrayOf(if (incrementCount) 1 else 0))

        // Not an IF EXISTS drop, because the table was created earlier in this same call.
        database.execSQL("DROP TABLE audiencereporting_temp")
    }
}
