/*
 * Holds a module-internal reference to Station's featured property, not any value.
 */
package com.garmefen.play.data.realm.model

internal val StationFeatured = Station::featured
