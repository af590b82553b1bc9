/*
 * Realm-stored record pairing a string value with an id and a language.
 */
package com.garmefen.play.data.realm.model

import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

class ZNString : RealmObject {
    /**
     * Realm keeps one stored object per distinct key.
     */
    @PrimaryKey
    var key: String? = null
    var id: String? = null
    var value: String? = null
    var language: String? = null

}
