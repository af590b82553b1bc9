/*
 * Holds only a private log tag; schema migration runs in RealmManager.
 */
package com.garmefen.play.data.realm

@Deprecated("Legacy placeholder; runtime migration is handled in RealmManager")
class RealmMigration {

    companion object {
        private const val TAG = "RealmMigration"
    }

}
