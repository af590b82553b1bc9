/*
 * A UIEvent holding any RealmObject, so receivers must check its concrete type.
 */
package com.garmefen.play.data.bus

import io.realm.kotlin.types.RealmObject

class ShareEvent(
    val realmObject: RealmObject
) : UIEvent()
