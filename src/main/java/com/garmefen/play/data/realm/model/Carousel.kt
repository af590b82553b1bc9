/*
 * Holds a carousel locally as a Realm object and merges fetched remote carousel data into it.
 * updateWithRemoteData copies changed scalar fields from the remote model and reports whether
 * anything changed, and getLayout_2 turns the stored layout text back into the remote layout enum.
 */
package com.garmefen.play.data.realm.model

import android.util.Log
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

class Carousel() : RealmObject {
    @PrimaryKey
    var id: String? = null
    var name: String? = null
    var type: String? = null
    var context: String? = null
    var contextResourceId: String? = null
    var priority: Int? = null
    var layout: String? = null
    var columns: Float? = null
    var stations: RealmList<Station> = realmListOf()
    var channels: RealmList<Channel> = realmListOf()
    var streams: RealmList<Stream> = realmListOf()

    // update and return true if has changed
    fun updateWithRemoteData(remote: com.garmefen.play.model.Carousel): Boolean {
        // A null remote name, type, context or layout keeps the local value, so a sync cannot
        // clear these fields.
        var changed = false
        if (remote.name != null && remote.name != this.name) {
            this.name = remote.name
            changed = true

            Log.d(com.garmefen.play.data.realm.model.Station.Companion.TAG, "update name")
        }
        // Type, context and layout are stored as the remote value's toString(), and the comparison
        // uses that string form.
        if (remote.type != null && remote.type.toString() != this.type) {
            this.type = remote.type.toString()
            changed = true

            Log.d(Station.Companion.TAG, "update type")
        }
        if (remote.context != null && remote.context.toString() != this.context) {
            this.context = remote.context.toString()
            changed = true

            Log.d(Station.Companion.TAG, "update context")
        }
        // For example, local 3 with remote null sets null and returns true, while both null skips
        // the block.
        if (remote.priority != null || this.priority != null) {
            // a missing remote priority also clears the local one
            if (remote.priority != this.priority) {
                this.priority = remote.priority
                changed = true

                Log.d(Station.Companion.TAG, "update priority")
            }
        }
        if (remote.layout != null && remote.layout.toString() != layout) {
            this.layout = remote.layout.toString()
            changed = true

            Log.d(Station.Companion.TAG, "update layout ${layout} -> ${remote.layout}")
        }
        if (remote.columns != null || this.columns != null) {
            // a missing remote columns value also clears the local one
            if (remote.columns != this.columns) {
                this.columns = remote.columns
                changed = true

                Log.d(Station.Companion.TAG, "update columns")
            }
        }
        return  changed
    }

    fun getLayout_2(): com.garmefen.play.model.Carousel.LayoutEnum {
        // An unset layout falls back to CAROUSEL.
        if (this.layout == null)
            return com.garmefen.play.model.Carousel.LayoutEnum.CAROUSEL
        else
            return com.garmefen.play.model.Carousel.LayoutEnum.fromValue(this.layout)
    }


}
