/*
 * Keeps an image URL and target URL as a Realm object and merges a remote model's values into
 * them.
 */
package com.garmefen.play.data.realm.model

import android.util.Log
import io.realm.kotlin.types.RealmObject

open class PagerLink() : RealmObject {
    var imageUrl: String = ""
    var targetUrl: String = ""

    /**
     * Returns true if either field was overwritten. Null or equal remote values leave the stored
     * field untouched, so a remote with both fields null returns false.
     */
    fun updateWithRemoteData(remote: com.garmefen.play.model.PagerLink): Boolean {
        var changed = false
        if(remote.imageUrl != null && remote.imageUrl != imageUrl) {
            imageUrl = remote.imageUrl
            changed = true
            Log.d(TAG, "update imageUrl")
        }
        if(remote.targetUrl != null && remote.targetUrl != targetUrl) {
            targetUrl = remote.targetUrl
            changed = true
            Log.d(TAG, "update targetUrl")
        }
        return changed
    }

    companion object {
        val TAG = "PagerLink"
    }
}
