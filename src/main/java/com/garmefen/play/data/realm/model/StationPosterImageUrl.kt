/*
 * Holds a module-internal reference to Station's posterImageUrl property, not any value.
 */
package com.garmefen.play.data.realm.model

internal val StationPosterImageUrl = Station::posterImageUrl
