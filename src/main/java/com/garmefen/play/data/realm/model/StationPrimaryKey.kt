/*
 * Holds a module-internal reference to Station's id property, not any value.
 */
package com.garmefen.play.data.realm.model

internal val StationPrimaryKey = Station::id
