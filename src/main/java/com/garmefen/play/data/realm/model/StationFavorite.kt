/*
 * Holds a module-internal reference to Station's favorite property, not any value.
 */
package com.garmefen.play.data.realm.model

internal val StationFavorite = Station::favorite
