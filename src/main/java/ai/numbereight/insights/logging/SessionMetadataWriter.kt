/*
 * Stores one metadata row per session in the sessionmeta table: a JSON object identifying the app,
 * session, SDK versions and Android API level, saved as a string.
 */
package ai.numbereight.insights.logging

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import org.json.JSONObject

internal class SessionMetadataWriter(
    private val config: InsightsLogger.DeviceData,
    private val sessionId: String
) : (SQLiteDatabase) -> Unit {

    override fun invoke(db: SQLiteDatabase) {
        val metadata = JSONObject().apply {
            put("app_id", config.packageName)
            put("session_id", sessionId)
            put("version", "3.12.1")
            put("core_version", "3.12.1")
            put("os", "Android v${Build.VERSION.SDK_INT}")

            // Add optional parameters
            config.deviceId?.let {
                put("device_id", it)
            }
        }

        db.insertOrThrow("sessionmeta", null, ContentValues().apply {
            put("session", sessionId)
            put("metadata", metadata.toString())
        })
    }
}
