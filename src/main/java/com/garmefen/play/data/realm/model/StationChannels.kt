/*
 * Holds a module-internal reference to Station's channels property, not any value.
 */
package com.garmefen.play.data.realm.model

internal val StationChannels = Station::channels
