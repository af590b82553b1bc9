/*
 * Holds a module-internal reference to Station's topOrder property, not any value.
 */
package com.garmefen.play.data.realm.model

internal val StationTopOrder = Station::topOrder
