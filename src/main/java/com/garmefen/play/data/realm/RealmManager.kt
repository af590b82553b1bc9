/*
 * Sets up the app's single Realm database and opens connections to it. initialize must run once
 * before newRealmInstance. It builds the configuration with the schema version and the migration.
 * It then opens the database once so the migration runs right away. If that open fails, the local
 * Realm files are deleted and the app starts again with an empty database. Both public methods are
 * synchronized on the shared instance, so config and initialized are not seen half-set.
 */
package com.garmefen.play.data.realm

import android.content.Context
import android.util.Log
import com.garmefen.play.data.realm.model.Announcement
import com.garmefen.play.data.realm.model.Carousel
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Pager
import com.garmefen.play.data.realm.model.PagerLink
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.StatisticEvent
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.realm.model.ZNLanguage
import com.garmefen.play.data.realm.model.ZNString
import io.realm.kotlin.Realm
import io.realm.kotlin.RealmConfiguration
import io.realm.kotlin.migration.AutomaticSchemaMigration
import java.io.File
import java.util.UUID

class RealmManager {

    companion object {
        val TAG = RealmManager::class.simpleName
        @JvmField val instance: RealmManager = RealmManager()
        fun getInstance() = instance
        private const val DEFAULT_REALM_FILE_NAME = "default.realm"
    }

    /**
     * Each step checks the stored schema version, so a database upgraded from version 0 runs all
     * three steps in order. Existing rows get the -1 sentinel for the new order fields. Each
     * Announcement gets its own random id.
     */
    private val migration = object : AutomaticSchemaMigration {
        override fun migrate(migrationContext: AutomaticSchemaMigration.MigrationContext) {
            val oldVersion = migrationContext.oldRealm.schemaVersion()

            if (oldVersion < 1) {
                migrationContext.enumerate("Station") { _, newObject ->
                    newObject?.set("recommendedOrder", -1)
                }
                migrationContext.enumerate("Channel") { _, newObject ->
                    newObject?.set("recommendedOrder", -1)
                    newObject?.set("recommendedVideoOrder", -1)
                }
            }
            if (oldVersion < 3) {
                migrationContext.enumerate("Station") { _, newObject ->
                    newObject?.set("topOrder", -1L)
                }
            }
            if (oldVersion < 4) {
                migrationContext.enumerate("Announcement") { _, newObject ->
                    newObject?.set("id", UUID.randomUUID().toString())
                }
            }
        }
    }

    /**
     * Assigned only in initialize; newRealmInstance guards against reading it before then.
     */
    private lateinit var config: RealmConfiguration
    var initialized = false

    @Synchronized
    fun initialize(context: Context) {
        // Repeat calls do nothing, so the database is not checked or wiped twice.
        if (initialized) return

        config = createConfig(context)
        try {
            // Opening and closing right away makes any migration or schema error surface here, not
            // in a later caller.
            Realm.open(config).close()
        } catch (exception: Throwable) {
            // Opening failed: wipe the local Realm files and start from an empty database
            Log.e(TAG, "Realm migration failed. Recreating local Realm files.", exception)
            deleteRealmFiles(context)
            // If this second open also fails, the exception goes to the caller and initialized
            // stays false.
            Realm.open(config).close()
        }
        initialized = true
    }

    private fun createConfig(context: Context): RealmConfiguration {
        return RealmConfiguration.Builder(
            setOf(
                Station::class,
                Channel::class,
                Stream::class,
                Carousel::class,
                Pager::class,
                PagerLink::class,
                Announcement::class,
                StatisticEvent::class,
                ZNLanguage::class,
                ZNString::class,
            )
        )
            .migration(migration)
            .schemaVersion(4)
            // In filesDir, where deleteRealmFiles looks: Android's default, which Realm on the JVM doesn't share.
            .directory(context.filesDir.path)
            .build()
    }

    /**
     * Matches the file named by DEFAULT_REALM_FILE_NAME and any entry that begins with that name
     * plus a dot, such as its lock file or a directory beside it. A failed delete is only logged,
     * and the loop moves on.
     */
    private fun deleteRealmFiles(context: Context) {
        val realmArtifacts = context.filesDir
            ?.listFiles()
            ?.filter { file ->
                file.name == DEFAULT_REALM_FILE_NAME ||
                    file.name.startsWith("$DEFAULT_REALM_FILE_NAME.")
            }
            .orEmpty()

        realmArtifacts.forEach { artifact ->
            val deleted = deleteRecursivelyAndReport(artifact)
            if (!deleted) {
                Log.w(TAG, "Failed to delete Realm artifact: ${artifact.absolutePath}")
            }
        }
    }

    /**
     * Returns true for a path that no longer exists. For a directory, it stops at the first child
     * that cannot be deleted and leaves the directory in place.
     */
    private fun deleteRecursivelyAndReport(target: File): Boolean {
        if (!target.exists()) return true
        if (target.isDirectory) {
            target.listFiles()?.forEach { child ->
                if (!deleteRecursivelyAndReport(child)) {
                    return false
                }
            }
        }
        return target.delete()
    }

    @Synchronized
    fun newRealmInstance(): Realm {
        // Throws IllegalStateException if called before initialize has succeeded.
        check(initialized) {
            "RealmManager must be initialized before opening Realm instances."
        }
        // Each call opens a new Realm, and the caller must close it.
        return Realm.open(config)
    }

}
