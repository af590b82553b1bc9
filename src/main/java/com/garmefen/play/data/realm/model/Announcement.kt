/*
 * Stores an announcement as a Realm object and merges a remote announcement into it. Each non-null
 * remote field that differs overwrites the stored one, and the merge returns whether anything
 * changed.
 */
package com.garmefen.play.data.realm.model

import android.util.Log
import com.garmefen.play.data.realm.toDate
import com.garmefen.play.data.realm.toRealmInstant
import io.realm.kotlin.types.RealmInstant
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey
import java.util.UUID

class Announcement : RealmObject {
    /**
     * Each new instance gets a random UUID key unless one is assigned.
     */
    @PrimaryKey
    var id: String = UUID.randomUUID().toString()
    var publishDate: RealmInstant? = null
    var title: String? = ""
    var content: String? = ""

    fun updateWithRemoteData(remote: com.garmefen.play.model.Announcement):Boolean {
        var hasChanged = false
        // A null remote value is skipped, so it never clears a stored value.
        if(remote.title != null && remote.title != this.title) {
            this.title = remote.title
            Log.d(TAG,"update title")
            hasChanged = true
        }

        if(remote.content != null && remote.content != this.content) {
            this.content = remote.content
            Log.d(TAG,"update content")
            hasChanged = true
        }

        // A null local date never equals a non-null remote date, so it is always filled.
        if(remote.publishDate != null && remote.publishDate != publishDate?.toDate()){
            this.publishDate = remote.publishDate?.toRealmInstant()
            Log.d(TAG,"update publishDate")
            hasChanged = true
        }
        return hasChanged
    }

    companion object {
        val TAG = "Announcement"
    }
}
