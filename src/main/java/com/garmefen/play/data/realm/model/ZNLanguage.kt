/*
 * Realm-stored object keyed by a nullable string id, with an optional name.
 */
package com.garmefen.play.data.realm.model

import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

class ZNLanguage : RealmObject {
    @PrimaryKey
    var id : String? = null

    var name : String? = null
}
